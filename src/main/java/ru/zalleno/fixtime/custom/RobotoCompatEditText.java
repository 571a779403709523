/*
 * An AppCompat edit text that applies a Roboto typeface from its XML attributes through
 * RobotoTypefaces at construction. It skips that step in the layout editor's edit mode.
 */
package ru.zalleno.fixtime.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.devspark.robototextview.RobotoTypefaces;

public class RobotoCompatEditText extends AppCompatEditText {

    public RobotoCompatEditText(Context context) {
        // Delegates with null attributes, so typeface setup sees no XML attributes.
        this(context, null);
    }

    public RobotoCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            RobotoTypefaces.setUpTypeface(this, context, attrs);
        }
    }

    public RobotoCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!this.isInEditMode()) {
            RobotoTypefaces.setUpTypeface(this, context, attrs);
        }
    }
}
