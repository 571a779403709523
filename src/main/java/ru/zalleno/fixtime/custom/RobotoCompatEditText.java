package ru.zalleno.fixtime.custom;

import android.content.Context;
import android.support.v7.widget.m;
import android.util.AttributeSet;

public class RobotoCompatEditText extends m {

    public RobotoCompatEditText(Context context) {
        this(context, null);
    }

    public RobotoCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skips custom typeface loading in the layout editor preview, where it cannot run.
        if (!this.isInEditMode()) {
            com.devspark.robototextview.b.a(this, context, attrs);
        }
    }

    public RobotoCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!this.isInEditMode()) {
            com.devspark.robototextview.b.a(this, context, attrs);
        }
    }
}
