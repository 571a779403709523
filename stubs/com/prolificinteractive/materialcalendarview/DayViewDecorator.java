// Stand-in for the Material Calendar View library's DayViewDecorator: asked about each shown day,
// and decorates the days it accepts through a DayViewFacade.
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
