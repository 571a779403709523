package ru.zalleno.fixtime.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ru.zalleno.fixtime.AppLog;
import ru.zalleno.fixtime.activities.OptionsActivity;
import ru.zalleno.fixtime.adapter.BaseItem;
import ru.zalleno.fixtime.adapter.ItemAdapter;
import ru.zalleno.fixtime.adapter.SeparatorItem;
import ru.zalleno.fixtime.adapter.TimeSubItem;
import ru.zalleno.fixtime.custom.HistoryCache;
import ru.zalleno.fixtime.custom.ItemFactory;
import ru.zalleno.fixtime.custom.MultiChoiceMenuListener;
import ru.zalleno.fixtime.custom.SearchMenuHelper;
import ru.zalleno.fixtime.custom.SnackbarHelper;
import ru.zalleno.fixtime.dialogs.FullInfoDialog;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.RowBuilder;
import ru.zalleno.fixtime.helper.TaskQueue;
import ru.zalleno.fixtime.helper.Utils;
import ru.zalleno.fixtime.ui.RowRenderer;

/**
 * Project timestamps list fragment. Contains foreground processing in the handler and
 * background process in the {@link LoadItemsThread} to display the items in the list.
 * Items should be loaded if database is changed.
 *
 * @see ItemAdapter
 */
public class TimesListFragment extends BaseFragment {

    /**
     * Bound to the adapter in onCreateView; stays null when the fragment has no arguments.
     */
    ListView listView;
    TimeAdapter adapter;
    String projectId;
    ContentValues projectValues;
    /**
     * Backing list shared with the adapter and HistoryCache; onItemsLoaded refills it in place so
     * the adapter keeps the same list object.
     */
    ArrayList<RowRenderer> items = new ArrayList<>();
    /**
     * Created per fragment instance; the handler holds the fragment only weakly, so a pending
     * message does not keep it alive.
     */
    private ItemsHandler itemsHandler = new ItemsHandler(this);
    private String projectName;
    private Toolbar toolbar;
    private volatile LoadItemsThread loadThread;
    private TimesSearchMenu searchMenu;
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };
    private Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean result;
            switch (item.getItemId()) {
                case android.R.id.home:
                    getActivity().onBackPressed();
                    result = true;
                    break;

                case R.id.action_add:
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("project_info", projectValues);
                    startActivityForResult(new Intent(getActivity(), OptionsActivity.class)
                            .putExtras(bundle), 1);
                    result = true;
                    break;

                default:
                    result = false;
                    break;
            }

            return result;
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BaseItem item = (BaseItem) adapter.getItemAt(position);
            showTimestampDialog(item.getValues().getAsString("_id"), position);
        }
    };
    private MultiChoiceMenuListener multiChoiceListener =
            new MultiSelectCallback(this, R.menu.menu_times_context);

    /**
     * Searches the full loaded list, not the filtered one, and compares by the "_id" column;
     * returns -1 when no row matches. It searches from the end and skips separators, because a
     * day's header carries the day's first record too and comes before that record's own row.
     */
    private int indexOfItemId(String id) {
        int index;
        for (index = items.size() - 1; index >= 0; index--) {
            if (!(items.get(index) instanceof SeparatorItem)
                    && id.equals(((BaseItem) items.get(index)).getValues().getAsString("_id"))) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Walks forward from the row after startIndex through the visible rows and returns the "time"
     * of the first TimeSubItem, or 0 when none follows.
     */
    private long getNextTimestamp(int startIndex) {
        long value = 0;

        for (int index = startIndex + 1; index < adapter.getCount(); index++) {
            BaseItem item = (BaseItem) adapter.getItemAt(index);
            if (item instanceof TimeSubItem) {
                value = item.getValues().getAsLong("time");
                break;
            }
        }

        return value;
    }

    private void setupToolbar(Toolbar toolbar) {
        Menu menu = toolbar.getMenu();
        // Without arguments there is no project, so adding and searching are hidden.
        menu.findItem(R.id.action_add).setVisible(getArguments() != null);
        menu.findItem(R.id.action_search).setVisible(getArguments() != null);
        searchMenu.setupMenu(menu);

        // In two-pane layouts the list sits beside the projects list, so no back arrow is shown.
        if (!Utils.hasTwoPanes(getActivity())) {
            Drawable backArrow = AppCompatDrawableManager.get()
                    .getDrawable(toolbar.getContext(), R.drawable.back_arrow);
            toolbar.setNavigationIcon(backArrow);
            toolbar.setNavigationOnClickListener(backListener);
            toolbar.setNavigationContentDescription(R.string.back);
            toolbar.findViewById(R.id.backTextView).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the hint message when the list is empty.
     *
     * @param view root fragment view
     */
    private void updateHintVisibility(View view) {
        int visibility = items.isEmpty() ? View.VISIBLE : View.GONE;
        if (view != null) {
            ((TextView) view.findViewById(R.id.hintTextView)).setText(R.string.tap_icon_to_create);
            view.findViewById(R.id.hintTextView).setVisibility(visibility);
        }
    }

    private void setHintText(View view, String text) {
        if (view != null) {
            ((TextView) view.findViewById(R.id.hintTextView)).setText(text);
        }
    }

    /**
     * Does nothing when the database has no row for timeId or the position is -1.
     */
    private void showTimestampDialog(String timeId, int position) {
        ContentValues values = getApp().getDatabaseManager().getTime(timeId);
        if (values.size() != 0 && position != -1) {
            long timestamp = values.getAsLong("time");
            long nextRowTime = getNextTimestamp(position);
            // 0 for the first timestamp.
            long previousRowTime = getPreviousTimestamp(position);

            FullInfoDialog dialog = FullInfoDialog.newInstance(nextRowTime, timestamp, previousRowTime, projectValues, values);
            dialog.setTargetFragment(TimesListFragment.this, 0);
            dialog.show(getFragmentManager(), FullInfoDialog.class.getSimpleName());
        }
    }

    /**
     * Loads items in the background thread if it is needed: the cache is empty or because
     * someone needs to reload the changes from the original data.
     *
     * @param reload true if you want to reload data
     */
    void loadItems(boolean reload) {
        // Each call starts a new thread, and only the newest one posts its rows and is kept for
        // interruption in onDestroy.
        if (items.isEmpty() || reload) {
            loadThread = new LoadItemsThread();
            loadThread.start();
        }
    }

    /**
     * Mirror of getNextTimestamp: walks backward from startIndex - 1 and returns 0 if no earlier
     * TimeSubItem exists.
     */
    private long getPreviousTimestamp(int startIndex) {
        long value = 0;

        for (int index = startIndex - 1; index >= 0; index--) {
            BaseItem item = (BaseItem) adapter.getItemAt(index);
            if (item instanceof TimeSubItem) {
                value = item.getValues().getAsLong("time");
                break;
            }
        }

        return value;
    }

    private void setTitleText(String text) {
        ((TextView) toolbar.findViewById(R.id.textView)).setText(text);
    }

    /**
     * Runs on the UI thread and displays all timestamps to the list.
     *
     * @param items {@link RowRenderer} items to display
     */
    public void onItemsLoaded(ArrayList<RowRenderer> items) {
        // Cleared and refilled in place rather than replaced, because the adapter and the cache
        // hold this same list.
        this.items.clear();
        this.items.addAll(items);
        adapter.notifyDataSetChanged();

        HistoryCache.getInstance().replaceList(projectId, this.items);
        updateHintVisibility(getView());

        // A "time_id" in the project values asks to reopen that timestamp once; it is removed
        // after use so later reloads do not reopen the dialog.
        String timeId = projectValues.getAsString("time_id");
        if (timeId != null) {
            int lastViewedIndex = indexOfItemId(timeId);
            if (lastViewedIndex != -1) {
                projectValues.remove("time_id");
                listView.setSelection(lastViewedIndex);
                showTimestampDialog(timeId, lastViewedIndex);
            }
        }
    }

    /**
     * Collapses search in actionbar search menu.
     *
     * @return is search collapsed for fragment
     */
    @Override
    public boolean handleBackPressed() {
        return searchMenu != null
                && searchMenu.collapseSearch();
    }

    public void refreshItems() {
        AppLog.error("reloadItems");
        loadItems(true);
    }

    /**
     * Handles the result of {@link FullInfoDialog}: opens the options page to edit the
     * timestamp, or deletes the timestamp and offers to undo it.
     * Afterwards reloads the items and asks the projects list to reload.
     *
     * @param requestCode fragment identification code
     * @param resultCode  return code from {@link FullInfoDialog}
     * @param data        intent with the timestamp database values
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.warn("TimesListFragment onActivityResult");
        // Request code 0 comes from FullInfoDialog; result 0 means edit and 1 means delete.
        switch (requestCode) {
            case 0:
                switch (resultCode) {
                    case 0:
                        // Reuses the dialog's intent with its extras and sends it to
                        // OptionsActivity.
                        data.setClass(getActivity(), OptionsActivity.class);
                        startActivityForResult(data, 1);
                        break;

                    case 1:
                        ContentValues timestamp = data.getParcelableExtra("timestamp_values");
                        getApp().getCalendarSync().deleteWithCalendar(timestamp);

                        Snackbar snackbar = SnackbarHelper.makeSnackbar(getView(),
                                R.string.timestamp_deleted,
                                8000);
                        snackbar.setActionTextColor(getResources().getColor(R.color.sunflower));
                        snackbar.setAction(android.R.string.cancel,
                                new DeleteUndoListener(timestamp));
                        snackbar.show();
                        break;
                }
                break;
        }

        // Runs for every request code, so the list also reloads after the add, edit and move
        // screens return.
        loadItems(true);
        Intent forceLoadIntent = new Intent("force_load");
        // Asks the projects list to reload without changing the selected project.
        forceLoadIntent.putExtra("reset_current_project", false);
        LocalBroadcastManager.getInstance(getApp()).sendBroadcast(forceLoadIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaskQueue.getInstance().push(this);
        // The instance is kept across configuration changes, so items and thread stay in place; the
        // adapter is made anew with each view.
        setRetainInstance(true);

        searchMenu = new TimesSearchMenu(getApp());

        if (getArguments() != null) {
            projectValues = getArguments().getParcelable("extras");
            projectId = projectValues.getAsString("_id");
            projectName = projectValues.getAsString("project_name");

            AppLog.error("Project id: " + projectId + ", Project name: " + projectName);
            // Shows the cached rows at once while the reload from the database runs.
            items.addAll(HistoryCache.getInstance().getList(projectId));
            // The adapter is created only when arguments are present; the ListView otherwise gets
            // a null adapter.
            adapter = new TimeAdapter(getActivity(), 0, items);
            loadItems(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.timeline_fragment, container, false);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_times);
        toolbar.setOnMenuItemClickListener(menuItemListener);
        setupToolbar(toolbar);

        listView = (ListView) rootView.findViewById(R.id.listView);
        // The fragment is retained, so each new view gets an adapter of the activity showing it.
        if (adapter != null) {
            adapter = new TimeAdapter(getActivity(), 0, items);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setMultiChoiceModeListener(multiChoiceListener);
        setHasOptionsMenu(true);

        if (getArguments() == null) {
            AppLog.error("Project Values are null - reset all state");
            setTitleText("");
            setHintText(rootView, "");
        } else {
            setTitleText(projectName);
            setHintText(rootView, getString(R.string.tap_icon_to_create));
        }

        ItemFactory factory = ItemFactory.getInstance();
        Utils.applyListBackground(inflater.getContext(), factory.getViewType(), listView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        if (loadThread != null) {
            loadThread.interrupt();
        }

        super.onDestroy();
    }

    /**
     * List adapter for the timestamp rows, with a search filter that queries the database.
     */
    class TimeAdapter extends ItemAdapter {
        private final LayoutInflater inflater;
        /**
         * Unfiltered rows; this is the same list as the fragment's items.
         */
        private List<RowRenderer> items;
        /**
         * Starts as the full list; the filter replaces it with a search result list.
         */
        private List<RowRenderer> visibleItems;
        private Filter filter = new SearchFilter();

        public TimeAdapter(Context context, int resource, List<RowRenderer> objects) {
            super(context, resource, objects);
            inflater = LayoutInflater.from(context);
            this.items = objects;
            this.visibleItems = objects;
        }

        @Override
        public int getCount() {
            return visibleItems.size();
        }

        @Override
        public RowRenderer getItem(int position) {
            return getItemAt(position);
        }

        public RowRenderer getItemAt(int position) {
            return visibleItems.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowRenderer item = getItemAt(position);
            return item.getView(inflater, convertView, parent);
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        private class SearchFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter's worker thread, so the database search is done off the UI
                // thread.
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();
                // Queries shorter than two characters show the whole list
                if (filterString.trim().length() < 2) {
                    results.values = items;
                    results.count = items.size();
                } else {
                    // Search results come from the database, not from the rows already loaded.
                    ArrayList filteredList = new ArrayList<>();
                    ArrayList<ContentValues> values = getApp().getDatabaseManager()
                            .searchTimes(projectId, filterString);
                    RowBuilder builder = new RowBuilder();
                    for (int i = 0; i < values.size(); i++) {
                        builder.appendRows(i, values, filteredList);
                    }

                    results.values = filteredList;
                    results.count = filteredList.size();
                }

                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Positions from getItemAt now refer to this list, so click and selection
                // positions follow the filter.
                visibleItems = (ArrayList<RowRenderer>) results.values;
                TimeAdapter.this.notifyDataSetChanged();
            }
        }
    }

    private class DeleteUndoListener implements View.OnClickListener {
        private ContentValues values;

        public DeleteUndoListener(ContentValues values) {
            this.values = values;
        }

        @Override
        public void onClick(View v) {
            // "_id" is removed so the row is inserted as a new one instead of reusing the deleted
            // id.
            values.remove("_id");
            getApp().getCalendarSync()
                    .insertWithCalendar(values, projectName);
            loadItems(true);
        }
    }

    /**
     * Delivers the loaded items to the fragment on the main thread.
     */
    private static class ItemsHandler extends Handler {
        private final WeakReference<TimesListFragment> fragmentRef;

        ItemsHandler(TimesListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TimesListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Does nothing once the fragment has been garbage collected.
                fragment.onItemsLoaded((ArrayList) msg.obj);
            }
        }
    }

    /**
     * Loads {@link RowRenderer} items from database with {@link RowBuilder} class
     * and applies results to main thread with {@link ItemsHandler}.
     */
    private class LoadItemsThread extends Thread {

        private void postResult(ArrayList<BaseItem> items) {
            Message msg = itemsHandler.obtainMessage(0, items);
            itemsHandler.sendMessage(msg);
        }

        @Override
        public void run() {
            try {
                ArrayList<ContentValues> values = getApp().getDatabaseManager().getAllTimesForProject(projectId);
                ArrayList<BaseItem> items = new ArrayList<>();

                RowBuilder builder = new RowBuilder();
                for (int i = 0; i < values.size(); i++) {
                    builder.appendRows(i, values, items);

                    // Checked once per database row, so onDestroy stops a long load between rows.
                    if (isInterrupted()) {
                        throw new InterruptedException();
                    }
                }

                // Sent to the main-thread handler, because the list must only be changed on the UI
                // thread; a load that a newer one has replaced sends nothing.
                if (loadThread == this) {
                    postResult(items);
                }
            } catch (InterruptedException e) {
                // An interrupted load posts nothing, so the list keeps its current rows.
                e.printStackTrace();
            }
        }
    }

    private class TimesSearchMenu extends SearchMenuHelper {
        public TimesSearchMenu(Context context) {
            super(context);
        }

        @Override
        protected void onQueryChanged(String query) {
            adapter.getFilter().filter(query);
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            // The add action stays hidden while search is open and comes back when search closes.
            menu.findItem(R.id.action_add).setVisible(false);
            return super.onMenuItemActionExpand(item);
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            menu.findItem(R.id.action_add).setVisible(true);
            return super.onMenuItemActionCollapse(item);
        }
    }
}
