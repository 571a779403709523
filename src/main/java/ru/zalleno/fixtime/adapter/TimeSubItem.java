/*
 * Renders a compact entry row showing only the comment with its date prefix, the alarm icon and
 * the colour bookmark. All of these are prepared once in the constructor from the time, alarm,
 * comment and color values. getView binds the cached values to a holder created when the view was
 * first inflated. It repeats TimeItemWithComment's comment, alarm and bookmark logic without
 * inheriting from TimeItem.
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

public class TimeSubItem extends BaseItem
{
    protected long time;
    protected String dateText;
    protected String comment;
    protected String alarmText;
    protected int color = -1;
    protected SpannableStringBuilder commentSpanned;

    public TimeSubItem(final ContentValues c, int resource, String pattern)
    {
        super(c, resource);
        // Alarm, time and color are unboxed to primitives, so each key must be present; comment
        // must be non-null because it is trimmed.
        long alarm = c.getAsLong("alarm");
        time = c.getAsLong("time");
        // Formatted with the caller's pattern and upper-cased. This text is both the prefix of the
        // comment line and the part handed separately to makeBold.
        dateText =
            ru.zalleno.fixtime.util.DateUtils.formatDate(time,
                pattern).toUpperCase();
        comment = c.getAsString("comment").trim();
        color = c.getAsInteger("color");
        // Blank comments become three dots, so the line never ends with a bare " - ".
        comment = comment.isEmpty() ? "..." : comment;
        // Text is only set when isInFuture(alarm) holds; empty text hides the icon in bindAlarm.
        alarmText =
            AlarmScheduler.isInFuture(alarm) ? ru.zalleno.fixtime.util.DateUtils.formatDate(
                alarm,
                "d MMM yyyy, (c) - HH:mm") : "";
        commentSpanned = Utils.makeBold(dateText + " - " + comment, dateText);
    }

    @Override
    Object createHolder(View v)
    {
        return new TimeSubItemHolder(v);
    }

    protected void bindComment(final TextView v)
    {
        v.setText(commentSpanned);
    }

    protected void bindAlarm(final View v)
    {
        v.setVisibility(alarmText.isEmpty() ? View.GONE : View.VISIBLE);
    }

    protected void bindBookmark(final BookmarkView v)
    {
        // -1 is the no-colour marker; INVISIBLE rather than GONE keeps the bookmark's width
        // reserved.
        if(color == -1)
            v.setVisibility(View.INVISIBLE);
        else
        {
            v.setVisibility(View.VISIBLE);
            v.setColor(color);
        }
    }

    @Override
    public int getViewType()
    {
        // ExtendedTimeSubItem and ExtendedTimeSubItemWide do not override this, so all three
        // classes share one view type and exchange recycled views.
        return ItemAdapter.ItemType.TIME_SUB_ITEM.ordinal();
    }

    @Override
    public View getView(final LayoutInflater inflater, final View convertView,
        final ViewGroup parent)
    {
        // Unlike TimeItem headers, these rows are not disabled and keep any click listener.
        final View v = inflateView(inflater, convertView, parent);
        final TimeSubItemHolder holder = (TimeSubItemHolder) v.getTag();
        bindComment(holder.commentView);
        bindAlarm(holder.alarmIcon);
        bindBookmark(holder.bookmarkView);
        return v;
    }

    private static class TimeSubItemHolder
    {

        TextView commentView;
        BookmarkView bookmarkView;
        View alarmIcon;

        public TimeSubItemHolder(View v)
        {
            commentView = (TextView) v.findViewById(R.id.commentTextView);
            bookmarkView = (BookmarkView) v.findViewById(R.id.bookmark);
            alarmIcon = v.findViewById(R.id.alarmIcon);
        }

    }

}
