// Stand-in for com.devspark.robototextview.RobotoTypefaces (the Roboto typeface helper): gives the text view
// the Roboto family (the platform's sans-serif) in the text style its attributes ask for.
package com.devspark.robototextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTypefaces {

    public static void setUpTypeface(TextView textView, Context context, AttributeSet attrs) {
        // Only textStyle is read; the library's own typeface attributes are ignored.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.textStyle });
        int style = array.getInt(0, Typeface.NORMAL);
        array.recycle();
        textView.setTypeface(Typeface.create("sans-serif", style));
    }
}
