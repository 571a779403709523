/*
 * Adds nothing to TimeSubItem, so it renders and reports its view type exactly as TimeSubItem
 * does.
 */
package ru.zalleno.fixtime.adapter;

import android.content.ContentValues;

public class ExtendedTimeSubItem extends TimeSubItem
{
    public ExtendedTimeSubItem(final ContentValues c, int resource,
        String pattern)
    {
        super(c, resource, pattern);
    }
}
