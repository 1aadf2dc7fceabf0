package icons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * A drawable resource drawn into a given rectangle, the icon inside ScanProgress's ring.
 */
public class ScanIcon {
    public final Drawable drawable;

    public ScanIcon(Context context, int resId) {
        drawable = ContextCompat.getDrawable(context, resId);
    }

    public void draw(Canvas canvas, RectF rect) {
        if (drawable == null) return;
        drawable.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        drawable.draw(canvas);
    }
}
