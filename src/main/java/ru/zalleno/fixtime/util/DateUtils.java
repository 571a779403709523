/*
 * Static time helpers working on epoch milliseconds: whole-day and whole-minute differences, date
 * formatting through DateFormatCache, and a relative "N units" string whose unit words come from a
 * locale-chosen RelativeTimeFormatter. They also build a compact duration from short unit
 * resources and produce localized month names. Two InputFilters keep an EditText to valid minute
 * or hour values. Differences are taken as absolute values, so argument order only affects the
 * sign in daysBetween and the "+" in formatRelativeTime.
 */
package ru.zalleno.fixtime.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

import ru.zalleno.fixtime.AppLog;
import ru.zalleno.fixtime.custom.DateFormatCache;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.Utils;

public class DateUtils {

    /**
     * Counts whole 24-hour blocks of elapsed time, not calendar days, and truncates: 36 hours
     * apart gives 1, an end 36 hours before the start gives -1, and equal timestamps give 0.
     */
    public static int daysBetween(long startTimestamp, long endTimestamp) {
        long MILLIS_PER_DAY = 1000L * 60L * 60L * 24L;
        int sign = startTimestamp < endTimestamp ? 1 : -1;

        long differenceMillis = Math.abs(startTimestamp - endTimestamp);
        int differenceDays = (int) (differenceMillis / MILLIS_PER_DAY);

        return sign * differenceDays;
    }

    public static long currentTimeMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Rounds a truncated count up when the leftover reaches the threshold: 2 h 50 min has
     * rawNumber 2 and a 50-minute remainder, which is at least 45 minutes, so 3 comes back.
     */
    private static long roundUnits(long rawNumber, long millis, long unitsInMillis, long roundUpThreshold) {
        long remainder = millis - rawNumber * unitsInMillis;
        return remainder >= roundUpThreshold ? rawNumber + 1 : rawNumber;
    }

    public static String formatDate(long timestamp, String format) {
        return DateFormatCache.format(format, new Date(timestamp));
    }

    /**
     * Picks the band that holds the difference. Under a minute gives the just_now text, and
     * minutes are truncated. Hours, days, 30-day months and 365-day years are rounded by
     * roundUnits at 45 minutes, 16 hours, 20 days and 240 days respectively. The formatter gets
     * the final amount to choose the unit word.
     */
    public static String formatRelativeTime(Context context, long startTimestamp, long endTimestamp) {
        long differenceMillis = Math.abs(endTimestamp - startTimestamp);
        final String result;
        RelativeTimeFormatter timeFormatter = getTimeFormatter(context);
        final long MINUTES_IN_HOUR = 60;
        final long HOURS_IN_DAY = 24;
        final long DAYS_IN_MONTH = 30;
        final long DAYS_IN_YEAR = 365;
        final long MINUTES_ROUND_HOUR = 45;
        final long HOURS_ROUND_DAY = 16;
        final long DAYS_ROUND_MONTH = 20;
        final long MONTHS_ROUND_YEAR = 8;

        if (differenceMillis < 60 * 1000) { // 1 minute
            result = context.getString(R.string.just_now);
        } else {
            long amount;
            String unit;
            if (differenceMillis < 60 * 60 * 1000) { // 1 hour
                amount = differenceMillis / (60 * 1000);
                unit = timeFormatter.formatMinutes(amount);
            } else if (differenceMillis < HOURS_IN_DAY * 60 * 60 * 1000) { // 24 hours
                // Rounding can reach the next unit without switching band: 23 h 50 min gives
                // amount 24 with the hour word.
                amount = roundUnits(differenceMillis / (60 * 60 * 1000), differenceMillis,
                        MINUTES_IN_HOUR * 60 * 1000, MINUTES_ROUND_HOUR * 60 * 1000);
                unit = timeFormatter.formatHours(amount);
            } else if (differenceMillis < DAYS_IN_MONTH * HOURS_IN_DAY * 60 * 60 * 1000) { // 30 days
                amount = roundUnits(differenceMillis / (HOURS_IN_DAY * 60 * 60 * 1000), differenceMillis,
                        HOURS_IN_DAY * 60 * 60 * 1000, HOURS_ROUND_DAY * 60 * 60 * 1000);
                unit = timeFormatter.formatDays(amount);
            } else if (differenceMillis < DAYS_IN_YEAR * HOURS_IN_DAY * 60 * 60 * 1000) { // 365 days
                amount = roundUnits(differenceMillis / (DAYS_IN_MONTH * HOURS_IN_DAY * 60 * 60 * 1000), differenceMillis,
                        DAYS_IN_MONTH * HOURS_IN_DAY * 60 * 60 * 1000, DAYS_ROUND_MONTH * HOURS_IN_DAY * 60 * 60 * 1000);
                unit = timeFormatter.formatMonths(amount);
            } else {
                amount = roundUnits(differenceMillis / (DAYS_IN_YEAR * HOURS_IN_DAY * 60 * 60 * 1000), differenceMillis,
                        DAYS_IN_YEAR * HOURS_IN_DAY * 60 * 60 * 1000, MONTHS_ROUND_YEAR * DAYS_IN_MONTH * HOURS_IN_DAY * 60 * 60 * 1000);
                unit = timeFormatter.formatYears(amount);
            }
            // A start after the end adds "+": a start at 2 h 50 min and an end at 0 give "+3 "
            // followed by the hour word.
            result = (startTimestamp > endTimestamp ? "+" : "") + amount + " " + unit;
        }

        return result;
    }


    private static RelativeTimeFormatter getTimeFormatter(Context context) {
        // The choice follows the context's R.string.locale resource: "ru" selects the Russian
        // plural rules, and anything else selects English.
        String locale = context.getString(R.string.locale);
        RelativeTimeFormatter timeFormatter;
        if ("en".equals(locale)) {
            timeFormatter = EnglishTimeFormatter.getInstance(context);
        } else if ("ru".equals(locale))
            timeFormatter = RussianTimeFormatter.getInstance(context);
        else
            timeFormatter = EnglishTimeFormatter.getInstance(context);
        return timeFormatter;
    }

    /**
     * Compares the two instants as formatted by the given pattern, so the pattern sets the
     * precision: with "yyyyMMdd", two times on the same calendar day in the formatter's time zone
     * match.
     */
    public static boolean isSameDate(SimpleDateFormat simpleDateFormat, long startTimestamp, long endTimestamp) {
        String startDay = simpleDateFormat.format(new Date(startTimestamp));
        String endDay = simpleDateFormat.format(new Date(endTimestamp));
        return startDay.compareTo(endDay) == 0;
    }

    /**
     * Rounds up to whole minutes: 61 seconds gives 2, exactly 60 seconds gives 1, and equal times
     * give 0.
     */
    public static int minutesBetween(long start, long end) {
        long diff = Math.abs(start - end); //in millis

        int diffInMinutes = (int) (diff / (60 * 1000));

        AppLog.error("diffInMillis: " + diff);

        // a started minute counts as a whole one
        if ((diff - diffInMinutes * 60000L) > 0) {
            diffInMinutes = diffInMinutes + 1;

            AppLog.error("diffInMinutes in if: " + diffInMinutes);
        }
        return diffInMinutes;
    }

    public static class MinuteInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Builds the text the field would hold after this edit; returning null keeps the edit,
            // and "" drops the inserted characters. A lone character is kept when it parses below
            // 6, two characters when they parse below 60, and anything longer is refused. For a
            // deletion the source is already empty, so "" still lets the removal happen.
            String oldString = dest.subSequence(0, dstart).toString();
            String newString = source.subSequence(start, end).toString();
            String newText = oldString + newString + dest.subSequence(dend, dest.length()).toString();

            AppLog.error("Text: " + newText);
            if (newText.trim().length() == 1) {
                if (Utils.parseIntSafe(newText.trim()) < 6) return null;
                else return "";
            } else {
                if (newText.trim().length() == 2) {
                    if (Utils.parseIntSafe(newText.trim()) < 60) return null;
                    else return "";
                } else return "";
            }
        }
    }

    public static class HourInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Same check as MinuteInputFilter with hour limits: a lone character must parse below
            // 10 and two characters below 24, so "2" then "3" is kept, but "2" then "5" is
            // refused.
            String oldString = dest.subSequence(0, dstart).toString();
            String newString = source.subSequence(start, end).toString();
            String newText = oldString + newString + dest.subSequence(dend, dest.length()).toString();

            AppLog.error("Text: " + newText);
            if (newText.trim().length() == 1) {
                if (Utils.parseIntSafe(newText.trim()) < 10) return null;
                else return "";
            } else {
                if (newText.trim().length() == 2) {
                    if (Utils.parseIntSafe(newText.trim()) < 24) return null;
                    else return "";
                } else return "";
            }
        }
    }

    /**
     * Splits the absolute difference into years (365 days), months (30 days), days, hours and
     * minutes, largest first. Each unit is appended only when the remainder is strictly greater
     * than that unit. Seconds appear only when no larger unit did, and one second or less shows as
     * 1 second. For example, 90061000 ms is 1 day, 1 hour, 1 minute and 1 second; it comes out as
     * the first three units, with the second dropped.
     */
    public static String formatDuration(Context ctx, long startTimestamp, long endTimestamp) {
        long remainingMillis = Math.abs(endTimestamp - startTimestamp);
        final long SECOND_MILLIS = 1000;
        final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
        final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
        final long DAY_MILLIS = 24 * HOUR_MILLIS;
        final long MONTH_MILLIS = 30 * DAY_MILLIS;
        final long YEAR_MILLIS = 365 * DAY_MILLIS;

        StringBuilder res = new StringBuilder();
        if (remainingMillis > YEAR_MILLIS) {
            long i = remainingMillis / YEAR_MILLIS;
            res.append(" " + i).append(ctx.getString(R.string.year_short));
            remainingMillis -= i * YEAR_MILLIS;
        }
        if (remainingMillis > MONTH_MILLIS) {
            long i = remainingMillis / MONTH_MILLIS;
            res.append(" " + i).append(ctx.getString(R.string.month_short));
            remainingMillis -= i * MONTH_MILLIS;
        }
        if (remainingMillis > DAY_MILLIS) {
            long i = remainingMillis / DAY_MILLIS;
            res.append(" " + i).append(ctx.getString(R.string.day_short));
            remainingMillis -= i * DAY_MILLIS;
        }
        // Because the test is strict, exactly one hour is not counted here and later shows as 60
        // minutes.
        if (remainingMillis > HOUR_MILLIS) {
            long i = remainingMillis / HOUR_MILLIS;
            res.append(" " + i).append(ctx.getString(R.string.hour_short));
            remainingMillis -= i * HOUR_MILLIS;
        }
        if (remainingMillis > MINUTE_MILLIS) {
            long i = remainingMillis / MINUTE_MILLIS;
            res.append(" " + i).append(ctx.getString(R.string.min_short));
            remainingMillis -= i * MINUTE_MILLIS;
        }
        if (res.length() == 0 && remainingMillis > SECOND_MILLIS) {
            long i = remainingMillis / SECOND_MILLIS;
            res.append(" " + i).append(ctx.getString(R.string.seconds_short));
        } else if (res.length() == 0) {
            res.append(" 1" + ctx.getString(R.string.seconds_short));
        }

        // Every part starts with a space, so trim removes the leading one.
        return res.toString().trim();
    }

    /**
     * Generates an array of strings for months: "January", "February", etc. Uses SimpleDateFormat.
     *
     * @return Locale-sensitive array of strings - the nice names for the 12 months.
     */
    public static String[] getMonthNames() {

        Calendar calendar = Calendar.getInstance(); //creates a new calendar and sets it to now;
        String[] monthNames = new String[12];
        // LLLL is the standalone full month name in the default locale, which in some locales
        // starts in lower case; capitalize upper-cases the first letter.
        SimpleDateFormat sdf = new SimpleDateFormat("LLLL");

        for (int m = 0; m < 12; m++) {

            //this sets the date to the first of the month. Otherwise you risk a skipping a month. For example
            //say you made the calendar on August 31. You want the for loop to go from 0 to 12 and change months
            //each iteration. You would miss february since feb. 31 does not exist.
            calendar.set(Calendar.DATE, 1);
            calendar.set(Calendar.MONTH, m);

            //format your month to look however you want and add it to the array of months
            monthNames[m] = StringUtils.capitalize(sdf.format(calendar.getTime()));
        }

        return monthNames;
    }

}
