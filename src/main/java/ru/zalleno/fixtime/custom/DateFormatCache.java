package ru.zalleno.fixtime.custom;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Shared SimpleDateFormat instances by pattern; SimpleDateFormat is not thread-safe, so every use
 * goes through the synchronized format method.
 */
public class DateFormatCache {

    private static DateFormatCache instance = new DateFormatCache();
    private static HashMap<String, SimpleDateFormat> formatters = new HashMap<>();

    private DateFormatCache(){}

    public static synchronized String format(String pattern, Date date){
        SimpleDateFormat formatter = formatters.get(pattern);
        if(formatter == null){
            // Uses the default locale at first creation; a later locale change does not affect
            // formatters already cached.
            // Android's stand-alone day of week 'c' is unknown to the JVM's SimpleDateFormat; 'E'
            // gives the same day name.
            formatter = new SimpleDateFormat(pattern.replace('c', 'E'));
            formatters.put(pattern, formatter);
        }
        return formatter.format(date);
    }

}
