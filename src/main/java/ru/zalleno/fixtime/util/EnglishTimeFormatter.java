/*
 * English unit words for relative time: a count of exactly 1 takes the singular resource, and
 * every other count, including 0, takes the plural.
 */
package ru.zalleno.fixtime.util;

import android.content.Context;

import ru.zalleno.fixtime.free.R;

public class EnglishTimeFormatter extends RelativeTimeFormatter {

    private EnglishTimeFormatter(Context context) {
        super(context);
    }

    /**
     * Creates the object on the first call and returns it afterwards. The instance field is shared
     * with every RelativeTimeFormatter subclass, so whichever subclass's getInstance runs first
     * decides the object that both return.
     */
    public static synchronized RelativeTimeFormatter getInstance(Context context) {
        if (instance == null) {
            instance = new EnglishTimeFormatter(context);
        }
        return instance;
    }

    @Override
    public String formatMinutes(long minutes) {
        return minutes == 1 ? context.getString(R.string.minute) : context.getString(R.string.minutes);
    }

    @Override
    public String formatHours(long hours) {
        return hours == 1 ? context.getString(R.string.hour) : context.getString(R.string.hours);
    }

    @Override
    public String formatDays(long days) {
        return days == 1 ? context.getString(R.string.day) : context.getString(R.string.days);
    }

    @Override
    public String formatMonths(long months) {
        return months == 1 ? context.getString(R.string.month) : context.getString(R.string.months);
    }

    @Override
    public String formatYears(long years) {
        return years == 1 ? context.getString(R.string.year) : context.getString(R.string.years);
    }
}
