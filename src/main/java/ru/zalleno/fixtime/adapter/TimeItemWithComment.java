/*
 * A TimeItem row that also shows the record's comment after its formatted date, a colour bookmark
 * and an alarm icon. The constructor reads time, alarm, color and comment and precomputes all
 * text, so getView only binds cached values. It keeps TimeItem's TIME_ITEM view type but uses its
 * own holder.
 */
package ru.zalleno.fixtime.adapter;

import android.content.ContentValues;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.zalleno.fixtime.alarm.AlarmScheduler;
import ru.zalleno.fixtime.custom.BookmarkView;
import ru.zalleno.fixtime.helper.Utils;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.util.DateUtils;

public class TimeItemWithComment extends TimeItem
{

    protected String alarmText;
    protected int color = -1;
    private SpannableStringBuilder commentSpanned;

    public TimeItemWithComment(final ContentValues c, int resource,
        String format)
    {
        super(c, resource, format);

        // Both alarm and color are unboxed, so both keys must be present; a color of -1 means no
        // bookmark.
        long alarm = c.getAsLong("alarm");
        color = c.getAsInteger("color");
        String date =
            DateUtils.formatDate(time, format).toUpperCase();
        String comment = c.getAsString("comment").trim();
        // An empty or whitespace-only comment becomes three dots. For example, date "MON 5" with a
        // blank comment gives "MON 5 - ...".
        comment = comment.isEmpty() ? "..." : comment;
        // The date string is passed twice to Utils.makeBold: once inside the full text and once on
        // its own.
        commentSpanned = Utils.makeBold(date + " - " + comment, date);
        // In this class only the emptiness of alarmText is read, by bindAlarm; the formatted text
        // itself is not displayed here.
        alarmText =
            AlarmScheduler.isInFuture(alarm) ? ru.zalleno.fixtime.util.DateUtils.formatDate(
                alarm,
                "d MMM yyyy, (c) - HH:mm") : "";
    }

    @Override
    Object createHolder(View v)
    {
        return new TimeItemWithCommentHolder(v);
    }

    protected void bindBookmark(final BookmarkView v)
    {
        // INVISIBLE keeps the bookmark's space in the layout, so rows without a colour stay
        // aligned with rows that have one.
        if(color == -1)
            v.setVisibility(View.INVISIBLE);
        else
        {
            v.setVisibility(View.VISIBLE);
            v.setColor(color);
        }
    }

    /**
     * Unlike TimeItem.getView, this leaves the row's enabled state and click listener as they are.
     */
    @Override
    public View getView(final LayoutInflater inflater, final View convertView,
        final ViewGroup parent)
    {
        final View v = inflateView(inflater, convertView, parent);
        final TimeItemWithCommentHolder holder =
            (TimeItemWithCommentHolder) v.getTag();

        bindComment(holder.commentView);
        bindBookmark(holder.bookmarkView);
        bindAlarm(holder.alarmIcon);
        bindDate(holder.dateView);
        bindMonth(holder.monthView);
        bindWeekday(holder.weekdayView);
        bindAgo(holder.agoView);
        return v;
    }

    protected void bindComment(final TextView v)
    {
        v.setText(commentSpanned);
    }

    protected void bindAlarm(final View v)
    {
        v.setVisibility(alarmText.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the LLLL token rather than the MMMM token that TimeItem uses.
     */
    @Override
    protected void bindMonth(final TextView v)
    {
        v.setText(monthLong);
    }

    private static class TimeItemWithCommentHolder
    {

        TextView dateView;
        TextView weekdayView;
        TextView commentView;
        BookmarkView bookmarkView;
        View alarmIcon;
        TextView monthView;
        TextView agoView;

        public TimeItemWithCommentHolder(View v)
        {
            dateView = (TextView) v.findViewById(R.id.dateTextView);
            weekdayView = (TextView) v.findViewById(R.id.dayOfWeedTextView);
            commentView = (TextView) v.findViewById(R.id.commentTextView);
            bookmarkView = (BookmarkView) v.findViewById(R.id.bookmark);
            alarmIcon = v.findViewById(R.id.alarmIcon);
            monthView = (TextView) v.findViewById(R.id.monthTextView);
            agoView = (TextView) v.findViewById(R.id.agoTextView);
        }

    }

}
