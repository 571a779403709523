/*
 * Creates snackbars from a string resource or from text and colors their message text white. It
 * returns them without showing them, so callers still call show.
 */
package ru.zalleno.fixtime.custom;

import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import ru.zalleno.fixtime.free.R;

public class SnackbarHelper {

    private static Snackbar styleText(Snackbar snackbar){
        // Finds the message view by the snackbar_text id inside the snackbar's own view.
        TextView snackbarText = (TextView)snackbar.getView().findViewById(R.id.snackbar_text);
        snackbarText.setTextColor(Color.WHITE);
        return snackbar;
    }

    public static Snackbar makeSnackbar(final View view, final int resId, final int duration){
        return styleText(Snackbar.make(view, resId, duration));
    }

    public static Snackbar makeSnackbar(final View view, final CharSequence text, final int duration){
        return styleText(Snackbar.make(view, text, duration));
    }

}
