/*
 * Feeds an adapter view from a list of RowRenderer rows, handing both the view type and the view
 * building to each row itself.
 */
package ru.zalleno.fixtime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import ru.zalleno.fixtime.ui.RowRenderer;

public class ItemAdapter extends ArrayAdapter<RowRenderer>
{
    public enum ItemType
    {
        PROJECT_ITEM,
        TIME_ITEM,
        TIME_SUB_ITEM,
        SEPARATOR_ITEM
    }

    protected LayoutInflater inflater;

    public ItemAdapter(final Context context, int textViewResourceId,
        List<RowRenderer> items)
    {
        super(context, textViewResourceId, items);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Each row returns an ItemType ordinal from 0 to 3, which stays below getViewTypeCount. Rows
     * reporting the same type are handed each other's recycled views.
     */
    @Override
    public int getItemViewType(int position)
    {
        return getItem(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getItem(position).getView(inflater, convertView, parent);
    }

    /**
     * Derived from the enum, so adding an ItemType constant raises the count automatically; with
     * the four constants here it is 4.
     */
    @Override
    public int getViewTypeCount()
    {
        return ItemType.values().length;
    }

}
