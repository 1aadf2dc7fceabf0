package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Loads a drawable resource (vectors included) for the given context.
 */
public final class DrawableUtils {
    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }

    public static Drawable load(Context context, int resId) {
        return getDrawable(context, resId);
    }
}
