package ru.zalleno.fixtime.adapter;

import android.content.ContentValues;

/**
 * Same behaviour as TimeItem under a separate class.
 */
public class TimeItemVariant extends TimeItem
{
    public TimeItemVariant(ContentValues c, int resource, String format)
    {
        super(c, resource, format);
    }
}
