/*
 * A TimeItem whose month view shows one combined label, while its date and weekday views are left
 * untouched.
 */
package ru.zalleno.fixtime.adapter;

import android.content.ContentValues;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

public class SummaryTimeItem extends TimeItem
{

    private String summary;

    public SummaryTimeItem(ContentValues c, int resource, String format)
    {
        super(c, resource, format);
        weekday = StringUtils.capitalize(weekday);
        // Built from fields TimeItem already set. For example, tokens 5, March and Tue give "5
        // March - Tue".
        summary = dayOfMonth + " " + monthShort + " - " + weekdayShort;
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
