// Stand-in for the Material Calendar View library's DayViewFacade: collects what a decorator
// gives a day (its background drawable) for MaterialCalendarView to apply to that day's cell.
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

public class DayViewFacade {
    Drawable background;

    /**
     * Only a background is kept; the library's facade also takes spans.
     */
    public void setBackgroundDrawable(Drawable drawable) {
        background = drawable;
    }
}
