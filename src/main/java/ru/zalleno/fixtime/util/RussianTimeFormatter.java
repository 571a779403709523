/*
 * Russian unit words for relative time: each format method passes its count to pluralize, along
 * with the one, few and other resources for that unit.
 */
package ru.zalleno.fixtime.util;

import android.content.Context;

import ru.zalleno.fixtime.free.R;

public class RussianTimeFormatter extends RelativeTimeFormatter {

    private RussianTimeFormatter(Context context) {
        super(context);
    }

    /**
     * Same lazy singleton as the English formatter, sharing its instance field.
     */
    public static synchronized RelativeTimeFormatter getInstance(Context context) {
        if (instance == null) {
            instance = new RussianTimeFormatter(context);
        }
        return instance;
    }

    @Override
    public String formatMinutes(long minutes) {
        return pluralize(minutes, R.string.minute, R.string.minuti, R.string.minutes);
    }

    // picks the Russian plural form: one, few or other
    public String pluralize(long val, int one, int few, int other) {
        // A last digit of 1, except in 11, gives one; a last digit of 2 to 4, except in 12 to 14,
        // gives few; everything else gives other. So 21 is one, 22 is few, and 12 and 25 are
        // other. Negative counts use their absolute value.
        long abs = Math.abs(val);
        int lastDigit = (int) abs % 10;
        return lastDigit == 1 && (abs % 100 != 11) ? context.getString(one) : (lastDigit > 1 && lastDigit < 5) && (abs % 100 < 12 || abs % 100 > 14) ? context.getString(few) : context.getString(other);
    }

    @Override
    public String formatHours(long hours) {
        return pluralize(hours, R.string.hour, R.string.chasa, R.string.hours);
    }

    @Override
    public String formatDays(long days) {
        return pluralize(days, R.string.day, R.string.dnya, R.string.days);
    }

    @Override
    public String formatMonths(long months) {
        return pluralize(months, R.string.month, R.string.mesyaca, R.string.months);
    }

    @Override
    public String formatYears(long years) {
        return pluralize(years, R.string.year, R.string.goda, R.string.years);
    }
}
