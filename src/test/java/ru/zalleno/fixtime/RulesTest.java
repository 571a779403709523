/*
 * Robolectric tests of the rules behind the timelines, run against the app's resources.
 * RowBuilder's rows for each ItemFactory view type are read back as layout names, and
 * ItemFactory's stored view type and time pattern are checked together with their fallbacks.
 * DateUtils is checked for relative times, durations, hour and minute input filters and whole day
 * and minute counts, in English and, under the "ru" qualifier, in Russian. setUp resets
 * RelativeTimeFormatter's singleton and reloads ItemFactory before each test, so each test runs
 * with its own language and stored settings.
 */
package ru.zalleno.fixtime;

import android.content.ContentValues;
import android.text.SpannedString;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

import ru.zalleno.fixtime.adapter.BaseItem;
import ru.zalleno.fixtime.custom.ItemFactory;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.PreferencesUtils;
import ru.zalleno.fixtime.helper.RowBuilder;
import ru.zalleno.fixtime.util.DateUtils;
import ru.zalleno.fixtime.util.RelativeTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Rules the timelines rest on: grouping of notes by day, ItemFactory's fallbacks, DateUtils'
 * relative times, durations, input filters and day counts, and the English and Russian unit names.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Millisecond units; DAY is 86,400,000.
     */
    private static final long MIN = 60 * 1000L, HOUR = 60 * MIN, DAY = 24 * HOUR;

    private App app;

    @Before
    public void setUp() throws Exception {
        // The running application, whose resources and database the tests read.
        app = App.getInstance();
        // The formatter is one per process (its language is fixed by the first call); each test
        // here runs as a fresh process would.
        Field f = RelativeTimeFormatter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // Loads ItemFactory's stored view type and time pattern; with nothing stored it gives
        // DEFAULT and "HH:mm".
        ItemFactory.getInstance().load();
    }

    /**
     * Fixed times in 2020; month is a zero-based Calendar constant such as Calendar.MAY. clear()
     * zeroes seconds and milliseconds, so notes differ only in the given fields. The note has
     * color -1, alarm 0 and no project.
     */
    private static ContentValues note(int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2020, month, day, hour, minute);
        ContentValues v = new ContentValues();
        v.put("time", c.getTimeInMillis());
        v.put("comment", "note");
        v.put("color", -1);
        v.put("alarm", 0L);
        return v;
    }

    /** Layout names of the rows, in order. */
    private String rows(ItemFactory.ViewType style, ArrayList<ContentValues> notes) throws Exception {
        ArrayList<BaseItem> items = new ArrayList<>();
        RowBuilder builder = new RowBuilder();
        // Each call gets one index and the whole list and appends that note's rows to items; a
        // null style uses the view type ItemFactory has loaded.
        for (int i = 0; i < notes.size(); i++) {
            if (style == null) {
                builder.appendRows(i, notes, items);
            } else {
                builder.appendRowsForStyle(style, i, notes, items);
            }
        }
        // The layout id is private in BaseItem, so it is read by reflection and turned into its
        // resource entry name.
        Field layout = BaseItem.class.getDeclaredField("layoutId");
        layout.setAccessible(true);
        StringBuilder s = new StringBuilder();
        for (BaseItem item : items) {
            s.append(' ').append(app.getResources().getResourceEntryName(layout.getInt(item)));
        }
        // Removing every "_item" leaves short names such as head_default, joined by single spaces.
        return s.toString().replace("_item", "").trim();
    }

    private String firstChildText(ArrayList<ContentValues> notes) {
        ArrayList<BaseItem> items = new ArrayList<>();
        // Only index 0 is built, giving the head at position 0 and the note's child row at 1.
        new RowBuilder().appendRowsForStyle(ItemFactory.ViewType.DEFAULT, 0, notes, items);
        // Inflating through a context themed with AppMainTheme lets the row layout resolve the
        // theme's attributes.
        ContextThemeWrapper themed = new ContextThemeWrapper(app, R.style.AppMainTheme);
        TextView comment = (TextView) items.get(1).getView(LayoutInflater.from(themed), null,
            new FrameLayout(themed))
            .findViewById(R.id.commentTextView);
        return comment.getText().toString();
    }

    @Test
    public void notesAreGroupedByCalendarDayInEachViewType() throws Exception {
        // Two notes early and late on 5 May, one on 5 June (same day of month, another month).
        ArrayList<ContentValues> notes = new ArrayList<>();
        notes.add(note(Calendar.MAY, 5, 0, 5));
        notes.add(note(Calendar.MAY, 5, 23, 55));
        notes.add(note(Calendar.JUNE, 5, 12, 0));
        // DEFAULT and TRIPLE: a head before each day's notes, every note a child, separators
        // between days and at the end.
        assertEquals("head_default child_default child_default separator_default"
            + " head_default child_default separator_default",
            rows(ItemFactory.ViewType.DEFAULT, notes));
        // TRIPLE has its own heads and children but uses the ULTRA separator.
        assertEquals("head_triple child_triple child_triple separator_ultra"
            + " head_triple child_triple separator_ultra",
            rows(ItemFactory.ViewType.TRIPLE, notes));
        // ULTRA: a day's first note is the head itself, later ones are children.
        assertEquals("head_ultra child_ultra separator_ultra head_ultra separator_ultra",
            rows(ItemFactory.ViewType.ULTRA, notes));
        // A single note: head + child + separator, or head + separator in ULTRA.
        ArrayList<ContentValues> one = new ArrayList<>();
        // The June note alone, to see the rows made for a single-note day.
        one.add(notes.get(2));
        assertEquals("head_default child_default separator_default", rows(ItemFactory.ViewType.DEFAULT, one));
        assertEquals("head_ultra separator_ultra", rows(ItemFactory.ViewType.ULTRA, one));
    }

    @Test
    public void itemFactoryFallsBackToDefaultViewAndTwentyFourHourPattern() throws Exception {
        ArrayList<ContentValues> notes = new ArrayList<>();
        notes.add(note(Calendar.MAY, 5, 9, 5));
        // Nothing stored: DEFAULT rows with "HH:mm".
        assertEquals(ItemFactory.ViewType.DEFAULT, ItemFactory.getInstance().getViewType());
        assertEquals("head_default child_default separator_default", rows(null, notes));
        assertEquals("09:05 - note", firstChildText(notes));
        // A stored view type and pattern are used (the list builds its rows through them).
        PreferencesUtils.putString(app, "viewType", "ULTRA");
        app.getDatabaseManager().putInfo("time_pattern", "H:mm");
        // The changed values take effect through this load() call.
        ItemFactory.getInstance().load();
        // firstChildText always builds DEFAULT rows, so its text reflects only the pattern: "H:mm"
        // drops the hour's leading zero.
        assertEquals("head_ultra separator_ultra", rows(null, notes));
        assertEquals("9:05 - note", firstChildText(notes));
        // Unknown names fall back instead of throwing.
        PreferencesUtils.putString(app, "viewType", "ultra");
        // Neither "ultra", which differs from the enum name only in case, nor the pattern "yyyy"
        // is accepted; both lead back to DEFAULT and "HH:mm".
        app.getDatabaseManager().putInfo("time_pattern", "yyyy");
        ItemFactory.getInstance().load();
        assertEquals(ItemFactory.ViewType.DEFAULT, ItemFactory.getInstance().getViewType());
        assertEquals("head_default child_default separator_default", rows(null, notes));
        assertEquals("09:05 - note", firstChildText(notes));
    }

    private String ago(long millis) {
        // The note sits at time 0 and the reference lies millis later, so the result is how long
        // before the reference the note was; swapping the two gives the "+" form.
        return DateUtils.formatRelativeTime(app, 0, millis);
    }

    @Test
    public void relativeTimeRoundsToTheNearestUnitInEnglish() {
        // Boundaries pinned here: under a minute is "just now"; 1 h 44 m stays 1 hour and 1 h 45 m
        // becomes 2; 23 h 50 m still reads in hours; 1 d 15 h stays 1 day and 1 d 16 h becomes 2;
        // 49 days is 1 month and 50 is 2; 364 days is 12 months; 604 days is 1 year and 605 is 2.
        assertEquals("just now", ago(59 * 1000));
        assertEquals("1 minute", ago(MIN));
        assertEquals("59 minutes", ago(HOUR - 1));
        assertEquals("1 hour", ago(HOUR + 44 * MIN));
        assertEquals("2 hours", ago(HOUR + 45 * MIN));
        assertEquals("24 hours", ago(23 * HOUR + 50 * MIN));
        assertEquals("1 day", ago(DAY + 15 * HOUR));
        assertEquals("2 days", ago(DAY + 16 * HOUR));
        assertEquals("1 month", ago(49 * DAY));
        assertEquals("2 months", ago(50 * DAY));
        assertEquals("12 months", ago(364 * DAY));
        assertEquals("1 year", ago(365 * DAY + 239 * DAY));
        assertEquals("2 years", ago(365 * DAY + 240 * DAY));
        // A note after the reference time is shown as later, with "+".
        assertEquals("+3 days", DateUtils.formatRelativeTime(app, 3 * DAY, 0));
    }

    @Test
    @Config(qualifiers = "ru")
    public void russianUnitsFollowThePluralRule() {
        // Numbers ending in 1 other than 11 take "минута", those ending in 2 to 4 other than 12 to
        // 14 take "минуты", and the rest take "минут", as 21, 22, 11, 12, 14, 20 and 25 show.
        assertEquals("только что", ago(1000));
        assertEquals("1 минута", ago(MIN));
        assertEquals("2 минуты", ago(2 * MIN));
        assertEquals("4 минуты", ago(4 * MIN));
        assertEquals("5 минут", ago(5 * MIN));
        assertEquals("11 минут", ago(11 * MIN));
        assertEquals("12 минут", ago(12 * MIN));
        assertEquals("14 минут", ago(14 * MIN));
        assertEquals("21 минута", ago(21 * MIN));
        assertEquals("22 минуты", ago(22 * MIN));
        assertEquals("25 минут", ago(25 * MIN));
        assertEquals("20 минут", ago(20 * MIN));
        assertEquals("1 час", ago(HOUR));
        assertEquals("24 часа", ago(23 * HOUR + 50 * MIN));
        assertEquals("21 день", ago(21 * DAY));
        assertEquals("3 месяца", ago(90 * DAY));
        assertEquals("1 год", ago(365 * DAY));
        // 111 and 112 both take "лет", like the teens.
        assertEquals("111 лет", ago(111 * 365 * DAY));
        assertEquals("112 лет", ago(112 * 365 * DAY));
        // Durations use short Russian unit letters.
        assertEquals("2д 3ч", DateUtils.formatDuration(app, 0, 2 * DAY + 3 * HOUR));
    }

    @Test
    public void durationsListWholeUnitsDownToMinutes() {
        // 365 plus 60 plus 3 days, 4 hours, 5 minutes and 6 seconds; every unit comes back whole
        // and the 6 seconds are dropped.
        long all = 365 * DAY + 2 * 30 * DAY + 3 * DAY + 4 * HOUR + 5 * MIN + 6000;
        assertEquals("1y 2mo 3d 4h 5m", DateUtils.formatDuration(app, 0, all));
        // Swapping the arguments gives the same text, so the order of the two times does not
        // matter.
        assertEquals("1y 2mo 3d 4h 5m", DateUtils.formatDuration(app, all, 0));
        // Units that come to zero are left out, and the 30 seconds are dropped: "2d 5m".
        assertEquals("2d 5m", DateUtils.formatDuration(app, 0, 2 * DAY + 5 * MIN + 30000));
        // Seconds appear when the span is under a minute, and 300 ms already shows as "1s".
        assertEquals("45s", DateUtils.formatDuration(app, 0, 45000));
        assertEquals("1s", DateUtils.formatDuration(app, 0, 300));
    }

    /**
     * Runs the filter as if typed were entered at the end of before; by InputFilter's contract,
     * null accepts the input and "" refuses it.
     */
    private static CharSequence type(android.text.InputFilter filter, String before, String typed) {
        return filter.filter(typed, 0, typed.length(), new SpannedString(before), before.length(),
            before.length());
    }

    @Test
    public void timeFieldsAcceptOnlyHoursAndMinutesAndDaysAreCountedWhole() {
        DateUtils.MinuteInputFilter minute = new DateUtils.MinuteInputFilter();
        // Minutes: a first digit of 5 is accepted and 6 refused; 5 then 9 makes 59 and passes; a
        // third digit after 59 is refused.
        assertNull(type(minute, "", "5"));
        assertEquals("", type(minute, "", "6"));
        assertNull(type(minute, "5", "9"));
        assertEquals("", type(minute, "59", "1"));
        DateUtils.HourInputFilter hour = new DateUtils.HourInputFilter();
        // Hours: 23 passes, 24 is refused, and 23 typed after 1 is refused because it would make
        // 123.
        assertNull(type(hour, "", "9"));
        assertNull(type(hour, "2", "3"));
        assertEquals("", type(hour, "2", "4"));
        assertEquals("", type(hour, "1", "23"));
        // Whole days, truncated, negative backwards (DateDialog's shift of a date).
        assertEquals(1, DateUtils.daysBetween(0, DAY + 12 * HOUR));
        assertEquals(-2, DateUtils.daysBetween(2 * DAY, 0));
        // One millisecond short of a day is still 0 days.
        assertEquals(0, DateUtils.daysBetween(0, DAY - 1));
        // Reminder minutes: a started minute counts whole.
        assertEquals(1, DateUtils.minutesBetween(0, MIN));
        // 61 seconds counts as 2 minutes, and reversed times still give a positive count.
        assertEquals(2, DateUtils.minutesBetween(MIN + 1000, 0));
        assertEquals(0, DateUtils.minutesBetween(5, 5));
    }
}
