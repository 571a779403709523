// Stand-in for the support library's DrawableCompat: f wraps a drawable for tinting, a tints it.
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

public class DrawableCompat {

    /** Wrap: a copy whose tint does not reach other users of the same resource. */
    public static Drawable f(Drawable drawable) {
        return drawable.mutate();
    }

    /** Tint. */
    public static void a(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }
}
