/*
 * Builds a preview list of sample entries drawn in the view type named by the "viewType" argument.
 * onCreate fills six ContentValues with comments, colours and times measured from today at 19:00.
 * It turns them into rows with RowBuilder and wraps the rows in EventAdapter. onCreateView
 * attaches the adapter to a list with clicks turned off and sets the list background for the same
 * view type. Without arguments no rows or adapter are made.
 */
package ru.zalleno.fixtime.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.zalleno.fixtime.adapter.ItemAdapter;
import ru.zalleno.fixtime.custom.ItemFactory;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.RowBuilder;
import ru.zalleno.fixtime.helper.TaskQueue;
import ru.zalleno.fixtime.helper.Utils;
import ru.zalleno.fixtime.ui.RowRenderer;

public class TimelineFragment extends BaseFragment {
    
    private ListView listView;
    private ItemFactory.ViewType viewMode;
    /**
     * Made in onCreate only when arguments exist; otherwise it stays null and the list gets no
     * adapter.
     */
    private EventAdapter adapter;
    
    /**
     * Rows shared by every adapter made here, filled once in onCreate.
     */
    private ArrayList<RowRenderer> entries = new ArrayList<RowRenderer>();
    
    /**
     * Each row draws its own view through its RowRenderer, and convertView is passed on to it. The
     * count and the items come from the list given to the constructor.
     */
    private static class EventAdapter extends ItemAdapter {
        
        private List<RowRenderer> items;
        private final LayoutInflater inflater;
        
        public EventAdapter(Context context, int textViewResourceId, List<RowRenderer> objects) {
            super(context, textViewResourceId, objects);
            inflater = LayoutInflater.from(context);
            items = objects;
        }
        
        public RowRenderer getItemAt(int position) {
            return items.get(position);
        }
        
        @Override
        public int getCount() {
            return items.size();
        }
        
        @Override
        public RowRenderer getItem(int position) {
            return getItemAt(position);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemAt(position).getView(inflater, convertView, parent);
        }
    }
    
    // Today at 19:00, shifted by the given number of days and minutes
    private long timeOffset(int days, int minutes) {
        
        // Only the hour and minute are set; seconds and milliseconds keep their current values.
        // Calendar.add carries over across day boundaries, so timeOffset(-10, -55) gives ten days
        // ago at 18:05.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 19);
        now.set(Calendar.MINUTE, 0);
        
        now.add(Calendar.DATE, days);
        now.add(Calendar.MINUTE, minutes);
        return now.getTimeInMillis();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        TaskQueue.getInstance().push(this);
        setRetainInstance(true);
        
        if (getArguments() != null) {
            String viewName = getArguments().getString("viewType");
            viewMode = ItemFactory.ViewType.parse(viewName);

            // Sample entries used to preview the chosen view type
            ArrayList<ContentValues> sampleTimes = new ArrayList<>();
            ContentValues cv = new ContentValues();

            cv.put("_id", 0);
            cv.put("color", -6596170);
            cv.put("comment", "Charlie birthday party. Need some ice, meat and wine ofc. Don`t forget a gift...");
            cv.put("event_id", "-1");
            cv.put("alarm_event_id", "-1");
            cv.put("project_id_fk", "0");
            // "alarm" holds either the string "0" or a millisecond time; here the second entry's
            // alarm falls 14 days ahead at 19:00.
            cv.put("time", timeOffset(0, 0));
            cv.put("alarm", "0");

            sampleTimes.add(cv);
            cv = new ContentValues();

            cv.put("_id", 1);
            cv.put("color", -1);
            cv.put("comment", "Placed an order for a doors. It takes 2 weeks.");
            cv.put("event_id", "-1");
            cv.put("alarm_event_id", "-1");
            cv.put("project_id_fk", "0");
            cv.put("time", timeOffset(-10, -55));
            cv.put("alarm", timeOffset(14, 0));

            sampleTimes.add(cv);
            cv = new ContentValues();

            cv.put("_id", 1);
            cv.put("color", -1);
            cv.put("comment", "Champions league. Need to buy chips and popcorn.");
            cv.put("event_id", "-1");
            cv.put("alarm_event_id", "-1");
            cv.put("project_id_fk", "0");
            cv.put("time", timeOffset(-10, -90));
            cv.put("alarm", "0");

            sampleTimes.add(cv);
            cv = new ContentValues();

            cv.put("_id", 1);
            cv.put("color", -13350562);
            cv.put("comment", "Handed over documents to the tax. Three month of waiting.");
            cv.put("event_id", "-1");
            cv.put("alarm_event_id", "-1");
            cv.put("project_id_fk", "0");
            cv.put("time", timeOffset(-14, -277));
            // 90 days ahead, minus two hours, gives 17:00.
            cv.put("alarm", timeOffset(90, -120));

            sampleTimes.add(cv);
            cv = new ContentValues();

            cv.put("_id", 1);
            cv.put("color", -1);
            cv.put("comment", "");
            cv.put("event_id", "-1");
            cv.put("alarm_event_id", "-1");
            cv.put("project_id_fk", "0");
            // 526 minutes before 19:00 is 10:14, eighteen days ago.
            cv.put("time", timeOffset(-18, -526));
            cv.put("alarm", "0");

            sampleTimes.add(cv);
            // The copy keeps every value of the fifth entry, empty comment included; only the time
            // changes, to 14:48 on the same day.
            cv = new ContentValues(cv);

            cv.put("time", timeOffset(-18, -252));
            sampleTimes.add(cv);

            ArrayList<RowRenderer> rows = new ArrayList<>();
            RowBuilder rowBuilder = new RowBuilder();

            for (int i = 0; i < sampleTimes.size(); ++i) {
                // The builder gets the index and the whole list, and appends its rows for that
                // entry into rows.
                rowBuilder.appendRowsForStyle(viewMode, i, sampleTimes, rows);
            }

            entries.addAll(rows);
            adapter = new EventAdapter(getActivity(), 0, entries);
        }
    }

    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.tl_view_fragment, container, false);

        listView = (ListView) v.findViewById(R.id.listView);
        // The fragment is retained, so each new view gets an adapter of the activity showing it.
        if (adapter != null) {
            adapter = new EventAdapter(getActivity(), 0, entries);
        }
        listView.setAdapter(adapter);
        // The preview cannot be used: click and long-click listeners are cleared, and choice mode
        // is none.
        listView.setOnItemClickListener(null);
        listView.setOnItemLongClickListener(null);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

        // The background is chosen from the same view mode as the rows.
        Utils.applyListBackground(inflater.getContext(), viewMode, listView);
        return v;
    }
}
