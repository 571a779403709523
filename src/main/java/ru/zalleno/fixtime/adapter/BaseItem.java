/*
 * Base for list rows that each hold one ContentValues record and a layout resource, and render
 * themselves for ItemAdapter.
 */
package ru.zalleno.fixtime.adapter;

import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.zalleno.fixtime.ui.RowRenderer;

public abstract class BaseItem implements RowRenderer
{

    protected ContentValues values;
    protected int layoutId;

    public BaseItem(ContentValues values, int layoutId)
    {
        this.values = values;
        this.layoutId = layoutId;
    }

    public ContentValues getValues()
    {
        return values;
    }

    /**
     * Reuses convertView when given. Only a freshly inflated view gets createHolder's result as
     * its tag, so a recycled view keeps the holder of the item that inflated it, and subclasses
     * cast that tag to their own holder type.
     */
    protected View inflateView(final LayoutInflater inflater,
        final View convertView, final ViewGroup parent)
    {
        View v = convertView;
        if(convertView == null)
        {
            v = inflater.inflate(layoutId, parent, false);
            v.setTag(createHolder(v));
        }
        return v;
    }

    abstract Object createHolder(View v);

}
