/*
 * Lets the user pick one color from a grid and reports the pick to the target fragment.
 * onCreateDialog loads R.array.colors into the colors field. It then gives each grid cell its
 * index as a tag, the shared click listener and an oval pressed-state background. The listener
 * looks the tag up in colors and passes that color as the result code of onActivityResult, with
 * null data. The loop runs over the grid's child count, so the layout must not have more cells
 * than the array has colors.
 */
package ru.zalleno.fixtime.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.Utils;

public class ColorChooserDialog extends DialogFragment {
    private int[] colors;

    // The tag of each cell is its index in the colors array; the chosen color is passed as the result code
    private View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                ColorChooserDialog.this.dismiss();
                Integer tag = (Integer)v.getTag();
                getTargetFragment().onActivityResult(getTargetRequestCode(), colors[tag], null);
            }
        }
    };

    public static ColorChooserDialog newInstance(int preselect) {
        ColorChooserDialog instance = new ColorChooserDialog();
        Bundle args = new Bundle();
        args.putInt("preselect", preselect);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Scales the HSV value (brightness) to 90% and keeps hue and saturation. For example, pure red
     * 0xFFFF0000 has value 1.0, which becomes 0.9, giving a red channel of about 230 out of 255.
     */
    private int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.9f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Builds an oval in the plain color for the normal state and in the darkened color while
     * pressed. Each state entry matches only one side of state_pressed, so only one oval shows at
     * a time.
     */
    private Drawable createSelector(int color) {
        ShapeDrawable fillDrawable = new ShapeDrawable(new OvalShape());
        fillDrawable.getPaint().setColor(color);

        ShapeDrawable shadowDrawable = new ShapeDrawable(new OvalShape());
        shadowDrawable.getPaint().setColor(darken(color));

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {-android.R.attr.state_pressed}, fillDrawable);
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, shadowDrawable);

        return stateListDrawable;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // autoDismiss(false) leaves closing to colorClickListener, which dismisses only after a
        // tagged cell is tapped.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.color_chooser)
                .autoDismiss(false)
                .customView(R.layout.dialog_color_chooser, false)
                .build();

        // Each color is read with 0 as the fallback. The TypedArray is then recycled and must not
        // be touched afterwards.
        TypedArray colorArray = getActivity().getResources().obtainTypedArray(R.array.colors);
        colors = new int[colorArray.length()];
        for (int i = 0; i < colorArray.length(); i++) {
            colors[i] = colorArray.getColor(i, 0);
        }
        colorArray.recycle();

        GridLayout grid = (GridLayout)dialog.getCustomView().findViewById(R.id.grid);
        getArguments().getInt("preselect", -1);
        // Index i is both the cell tag and the colors index, so tapping cell i reports colors[i].
        for (int i = 0; i < grid.getChildCount(); i++) {
            FrameLayout cell = (FrameLayout)grid.getChildAt(i);
            cell.setTag(i);
            cell.setOnClickListener(colorClickListener);
            Drawable selector = createSelector(colors[i]);
            // From Lollipop on, the oval selector is wrapped in a RippleDrawable. Its ripple color
            // is the darkened color when not pressed and the plain color when pressed. Older
            // versions get the selector alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_pressed}
                };
                // This local array shadows the colors field, which is why the field is reached
                // through this.colors.
                int[] colors = new int[]{
                        darken(this.colors[i]),
                        this.colors[i]
                };
                ColorStateList rippleColors = new ColorStateList(states, colors);
                RippleDrawable rippleDrawable = new RippleDrawable(rippleColors, selector, null);
                Utils.setBackgroundCompat(cell, rippleDrawable);
            } else {
                Utils.setBackgroundCompat(cell, selector);
            }
        }

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // When the instance is retained, clearing the dismiss message keeps the dialog from being
        // dismissed as its view is torn down.
        if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
