/*
 * Adds nothing to ExtendedTimeSubItem, so it binds the same views and reports the TIME_SUB_ITEM
 * view type.
 */
package ru.zalleno.fixtime.adapter;

import android.content.ContentValues;

public class ExtendedTimeSubItemWide extends ExtendedTimeSubItem
{
    public ExtendedTimeSubItemWide(final ContentValues c, int resource,
        String pattern)
    {
        super(c, resource, pattern);
    }
}
