/*
 * Renders a date header row for one time value. The constructor formats the record's time once
 * with a fixed five-part pattern and splits it into day, month and weekday strings. getView then
 * copies them into cached views through the bind methods, which subclasses override to change what
 * appears.
 */
package ru.zalleno.fixtime.adapter;

import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.util.DateUtils;

public class TimeItem extends BaseItem
{
    /**
     * Produces "d/LLLL/MMMM/EEEE/E". The constructor reads the slash-separated tokens in exactly
     * this order, so reordering the pattern reorders the fields.
     */
    private static final String PATTERN = StringUtils.join(
        new String[] { "d", "LLLL", "MMMM", "EEEE", "E" }, "/");

    protected long time;
    protected String dayOfMonth;
    protected String weekday;
    protected String monthLong;
    protected String monthShort;
    protected String weekdayShort;

    public TimeItem(ContentValues c, int resource, String format)
    {
        super(c, resource);
        // The time key must be present, because a null value fails on unboxing.
        time = c.getAsLong("time");
        final StringTokenizer tok =
            new StringTokenizer(DateUtils.formatDate(time, PATTERN),"/");
        // Tokens map in order: d to dayOfMonth, LLLL to monthLong, MMMM to monthShort, EEEE to
        // weekday and E to weekdayShort. The split assumes no part contains a slash or is empty;
        // otherwise the fields shift or nextToken throws NoSuchElementException.
        dayOfMonth = tok.nextToken().trim();
        monthLong = StringUtils.capitalize(tok.nextToken().trim());
        monthShort = StringUtils.capitalize(tok.nextToken().trim());
        weekday = StringUtils.capitalize(tok.nextToken().trim());
        weekdayShort = StringUtils.capitalize(tok.nextToken().trim());
    }

    @Override
    Object createHolder(View v)
    {
        return new TimeItemHolder(v);
    }

    protected void bindDate(final TextView v)
    {
        v.setText(dayOfMonth);
    }

    protected void bindMonth(final TextView v)
    {
        v.setText(monthShort);
    }

    protected void bindWeekday(final TextView v)
    {
        v.setText(weekday);
    }

    /**
     * Computed at bind time against the current clock, so unlike the other fields it changes
     * whenever the row is rebound.
     */
    protected void bindAgo(final TextView v)
    {
        v.setText(DateUtils.formatRelativeTime(v.getContext(), time,
            DateUtils.currentTimeMillis()));
    }

    @Override
    public int getViewType()
    {
        return ItemAdapter.ItemType.TIME_ITEM.ordinal();
    }

    @Override
    public View getView(final LayoutInflater inflater, final View convertView,
        final ViewGroup parent)
    {
        final View v = inflateView(inflater, convertView, parent);
        final TimeItemHolder holder = (TimeItemHolder) v.getTag();
        bindDate(holder.dateView);
        bindMonth(holder.monthView);
        bindWeekday(holder.weekdayView);
        bindAgo(holder.agoView);
        // Header rows are disabled and lose any click listener, since the view may have been
        // recycled from a clickable row.
        v.setEnabled(false);
        v.setOnClickListener(null);
        return v;
    }

    private class TimeItemHolder
    {

        TextView dateView;
        TextView weekdayView;
        TextView monthView;
        TextView agoView;

        public TimeItemHolder(View v)
        {
            dateView = (TextView) v.findViewById(R.id.dateTextView);
            weekdayView = (TextView) v.findViewById(R.id.dayOfWeedTextView);
            monthView = (TextView) v.findViewById(R.id.monthTextView);
            agoView = (TextView) v.findViewById(R.id.agoTextView);
        }

    }

}
