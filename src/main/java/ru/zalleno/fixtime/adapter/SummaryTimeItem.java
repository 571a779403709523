package ru.zalleno.fixtime.adapter;

import android.content.ContentValues;
import android.widget.TextView;

/**
 * Shows a single summary line in the month view; the date and weekday views stay untouched.
 */
public class SummaryTimeItem extends TimeItem
{

    private String summary;

    public SummaryTimeItem(ContentValues c, int resource, String format)
    {
        super(c, resource, format);
        weekday = org.apache.a.a.a.a_2.a(weekday);
        // Example: "5 May - Tue".
        summary = dayOfMonth + " " + monthShort + " - " + ago;
    }

    @Override
    protected void bindDate(final TextView v)
    {
    }

    @Override
    protected void bindMonth(final TextView v)
    {
        v.setText(summary);
    }

    @Override
    protected void bindWeekday(final TextView v)
    {
    }

}
