/*
 * Makes a softened copy of a bitmap. createBlurredBitmap scales the image to 512×512, then
 * blurBitmap runs blurPixelPass twice, horizontally and then vertically, using two int buffers.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Log;

public abstract class BitmapBlurKt {

    public static Bitmap createBlurredBitmap(Bitmap source) {
        if (source == null) {
            Log.w("BitmapUtils", "createBlurredBitmap: null bitmap");
            return null;
        }

        Bitmap scaled = Bitmap.createScaledBitmap(source, 512, 512, true);
        // When scaling returns the source object itself, a copy is made so that the recycle in
        // blurBitmap never frees the caller's bitmap.
        if (scaled == source) {
            scaled = source.copy(Bitmap.Config.ARGB_8888, false);
        }
        return blurBitmap(scaled);
    }

    public static Bitmap blurBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] input = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(input, 0, w, 0, 0, w, h);

        // The first pass writes transposed rows into temp, and the second pass transposes them
        // back into input, so both axes are blurred.
        blurPixelPass(input, temp, w, h);
        blurPixelPass(temp, input, w, h);

        Bitmap output = Bitmap.createBitmap(input, w, h, Bitmap.Config.ARGB_8888);

        // Frees the scaled copy. The output was built from the pixel array and does not depend on
        // it.
        bitmap.recycle();

        return output;
    }

    // Blurs each row and writes the result transposed, so a second pass blurs the other axis.
    public static void blurPixelPass(int[] src, int[] dst, int width, int height) {
        // The weights add up to 256, so the >> 8 below divides by the total and keeps full
        // brightness.
        int[] kernel = new int[]{13, 23, 32, 39, 42, 39, 32, 23, 13};
        int radius = 4;

        // (x+i) & mask wraps around the row ends when the width is a power of two, such as the 512
        // produced by createBlurredBitmap.
        int mask = width-1;

        for (int y = 0, oy = 0; y < height; y++, oy += width) {
            int o = y;
            for (int x = 0, r = 0, g = 0, b = 0; x < width; x++) {
                g = b = r = 0;

                for (int i = -radius, a=0; i <= radius; i++, a++) {
                    int col = src[(oy + ((x+i) & mask))];
                    int w = kernel[a];
                    r += ((col & 0x00ff0000) >> 16) * w;
                    g += ((col & 0x0000ff00) >> 8) * w;
                    b += (col & 0x000000ff) * w;
                }
                // Alpha is forced to opaque; each channel stays within 0–255 because the weighted
                // sum is at most 255×256.
                dst[o] = 0xff000000 | ((r >> 8) << 16) | ((g >> 8) << 8) | (b >> 8);
                o += height;
            }
        }
    }
}
