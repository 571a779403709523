/*
 * Draws a filled bookmark-ribbon shape across the view's full measured size: a rectangle whose
 * bottom edge has a notch rising 5 dp at the horizontal center. It is painted in a color that
 * setColor can change.
 */
package ru.zalleno.fixtime.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import ru.zalleno.fixtime.helper.DisplayUtils;

public class BookmarkView extends View {

    private int color = Color.parseColor("#3488eb");

    private final int dpScale = DisplayUtils.dpToPx(1, getContext());

    private Path path = new Path();

    private Paint paint;

    public BookmarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(color);
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(0, getMeasuredHeight());
        // This is the apex of the notch. For a 40x60 px view with dpScale 2, the point sits at
        // (20, 50).
        path.lineTo(getMeasuredWidth() / 2, getMeasuredHeight() - dpScale * 5);
        path.lineTo(getMeasuredWidth(), getMeasuredHeight());
        path.lineTo(getMeasuredWidth(), 0);
        path.lineTo(0, 0);
        path.close();
        canvas.drawPath(path, paint);
    }

    public void setColor(int color) {
        // Passing -1 keeps the current color, but the view is still invalidated and redrawn.
        if(color != -1)
            this.color = color;
        invalidate();
    }

}
