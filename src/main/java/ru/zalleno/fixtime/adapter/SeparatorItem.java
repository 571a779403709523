/*
 * Renders a non-interactive divider row from the given layout, binding nothing from its
 * ContentValues.
 */
package ru.zalleno.fixtime.adapter;

import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SeparatorItem extends BaseItem
{

    public SeparatorItem(ContentValues c, int resource)
    {
        super(c, resource);
    }

    /**
     * The holder is empty; it only gives a freshly inflated view a non-null tag.
     */
    @Override
    Object createHolder(View v)
    {
        return new SeparatorItemHolder(v);
    }

    @Override
    public int getViewType()
    {
        return ItemAdapter.ItemType.SEPARATOR_ITEM.ordinal();
    }

    @Override
    public View getView(final LayoutInflater inflater, final View convertView,
        final ViewGroup parent)
    {
        final View v = inflateView(inflater, convertView, parent);
        // Disabled and stripped of any click listener on every bind, since a recycled view may
        // have had either set.
        v.setEnabled(false);
        v.setOnClickListener(null);
        return v;
    }

    private static class SeparatorItemHolder
    {

        public SeparatorItemHolder(View v)
        {
        }

    }
}
