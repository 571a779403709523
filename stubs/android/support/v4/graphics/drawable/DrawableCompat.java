// Stand-in for the support library's DrawableCompat: wrap makes a drawable ready for tinting, setTint tints it.
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

public class DrawableCompat {

    /** A copy whose tint does not reach other users of the same resource. */
    public static Drawable wrap(Drawable drawable) {
        return drawable.mutate();
    }

    public static void setTint(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }
}
