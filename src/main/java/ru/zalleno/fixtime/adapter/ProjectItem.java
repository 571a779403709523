/*
 * Renders one project row: the project_name value, the spent and remaining text from a
 * TimeDifference, and an enter button. The button carries the row's ContentValues as its tag, so
 * the shared click listeners can tell which project was pressed.
 */
package ru.zalleno.fixtime.adapter;

import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.fragments.ProjectsFragment.TimeDifference;

public class ProjectItem extends BaseItem
{
    private TimeDifference stats;

    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    public ProjectItem(ContentValues c, TimeDifference difference)
    {
        super(c, R.layout.projects_list_item);
        stats = difference;
    }

    /**
     * Returns null, so the view's tag stays null and getView looks every child up with
     * findViewById on each bind.
     */
    @Override
    Object createHolder(final View v)
    {
        return null;
    }

    public void setClickListener(final View.OnClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(final View.OnLongClickListener longClickListener)
    {
        this.longClickListener = longClickListener;
    }

    @Override
    public int getViewType()
    {
        return ItemAdapter.ItemType.PROJECT_ITEM.ordinal();
    }

    @Override
    public View getView(final LayoutInflater inflater, final View convertView,
        final ViewGroup parent)
    {
        final View v = inflateView(inflater, convertView, parent);
        String name = values.getAsString("project_name");
        ((TextView) v.findViewById(R.id.text_view)).setText(name);
        ((TextView) v.findViewById(R.id.past_text_view)).setText(stats.getSpentText());
        ((TextView) v.findViewById(R.id.futures_text_view)).setText(stats.getRemainingText());
        ImageButton enterButton =
            (ImageButton) v.findViewById(R.id.enterImageButton);
        // Tag, click listener and long-click listener are set on every bind. This replaces
        // whatever a recycled view carried from an earlier project, and a listener that was never
        // set is passed as null.
        enterButton.setTag(values);
        enterButton.setOnClickListener(clickListener);
        enterButton.setOnLongClickListener(longClickListener);

        return v;
    }

}
