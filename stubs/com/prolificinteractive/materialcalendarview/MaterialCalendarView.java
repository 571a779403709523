// Stand-in for the Material Calendar View library's MaterialCalendarView: a month view with
// previous/next buttons, a title from the given month names, and one clickable cell per day.
// A click selects that day; decorators are asked about every day shown.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Each month is built as plain nested rows that are rebuilt on every change, with text arrow
 * buttons, rather than the library's paged month views.
 */
public class MaterialCalendarView extends LinearLayout {
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final TextView titleView;
    private final LinearLayout weeks;
    private CharSequence[] titleMonths = new DateFormatSymbols().getMonths();
    private final Calendar shown = Calendar.getInstance();
    private CalendarDay selected;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shown.add(Calendar.MONTH, -1);
                showMonth();
            }
        });
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shown.add(Calendar.MONTH, 1);
                showMonth();
            }
        });
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        header.addView(previous);
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next);
        addView(header);

        weeks = new LinearLayout(context);
        weeks.setOrientation(VERTICAL);
        addView(weeks);

        shown.set(Calendar.DAY_OF_MONTH, 1);
        showMonth();
    }

    public void setTitleMonths(CharSequence[] monthNames) {
        titleMonths = monthNames;
        showMonth();
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        showMonth();
    }

    public void setSelectedDate(Calendar calendar) {
        selected = CalendarDay.from(calendar);
        showMonth();
    }

    public CalendarDay getSelectedDate() {
        return selected;
    }

    /** Shows the month holding the given date. */
    public void setCurrentDate(Calendar calendar) {
        shown.clear();
        shown.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
        showMonth();
    }

    private void showMonth() {
        int year = shown.get(Calendar.YEAR);
        int month = shown.get(Calendar.MONTH);
        titleView.setText(titleMonths[month] + " " + year);
        weeks.removeAllViews();

        Context context = getContext();
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        int firstDay = shown.getFirstDayOfWeek();
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            row.addView(cell(weekdays[(firstDay - 1 + i) % 7 + 1]), cellParams());
        }
        weeks.addView(row);

        int blanks = (shown.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
        int days = shown.getActualMaximum(Calendar.DAY_OF_MONTH);
        row = null;
        for (int i = 0; i < blanks + days; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(context);
                weeks.addView(row);
            }
            if (i < blanks) {
                row.addView(cell(""), cellParams());
                continue;
            }
            final CalendarDay day = new CalendarDay(year, month, i - blanks + 1);
            TextView dayView = cell(String.valueOf(day.getDay()));
            dayView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = day;
                    showMonth();
                }
            });
            boolean isSelected = day.equals(selected);
            // Selection shows as a light gray background with bold text here, not as the library's
            // selection circle drawable.
            Drawable background = isSelected ? new ColorDrawable(Color.LTGRAY) : null;
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) {
                    // Here decorate runs again for each accepted day with a fresh facade, whereas
                    // the library decorates once per decorator and applies the result to every
                    // accepted day; only the background is carried over.
                    DayViewFacade facade = new DayViewFacade();
                    decorator.decorate(facade);
                    if (facade.background != null) {
                        background = facade.background.getConstantState() != null
                                ? facade.background.getConstantState().newDrawable()
                                : facade.background;
                    }
                }
            }
            dayView.setBackground(background);
            dayView.setSelected(isSelected);
            dayView.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
            row.addView(dayView, cellParams());
        }
    }

    private TextView cell(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        return view;
    }

    private static LayoutParams cellParams() {
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
    }
}
