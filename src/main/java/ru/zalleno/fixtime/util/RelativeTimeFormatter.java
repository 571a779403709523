/*
 * Abstract source of unit words for a count, used by DateUtils.formatRelativeTime; each subclass
 * is a lazily created singleton kept in the shared instance field.
 */
package ru.zalleno.fixtime.util;

import android.content.Context;

/**
 * Base for the locale-specific unit names used in relative time strings
 */
public abstract class RelativeTimeFormatter {

    protected static RelativeTimeFormatter instance;
    protected final Context context;

    public RelativeTimeFormatter(Context context) {
        this.context = context;
    }

    abstract String formatMinutes(long minutes);

    abstract String formatHours(long hours);

    abstract String formatDays(long days);

    abstract String formatMonths(long months);

    abstract String formatYears(long years);
}
