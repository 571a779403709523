/*
 * Lists the user's timelines (projects) and lets the user open, add, rename, delete and reorder
 * them. loadProjects reads every project from the DatabaseManager and wraps each one, with its
 * stats, in a ProjectItem. Every row shares the same click and long-click listeners, and each
 * row's tag carries its project values to those handlers. Names entered in AddProjectDialog come
 * back through onActivityResult because this fragment is the dialog's target, and a "force_load"
 * local broadcast also triggers a reload. The fragment is retained, so the receiver registered in
 * onCreate stays registered until onDestroy, across activity re-creation, while the adapter and
 * host are renewed for each activity.
 */
package ru.zalleno.fixtime.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import ru.zalleno.fixtime.AppLog;
import ru.zalleno.fixtime.activities.CustomFragmentLoaderActivity;
import ru.zalleno.fixtime.activities.TimesListActivity;
import ru.zalleno.fixtime.adapter.ItemAdapter;
import ru.zalleno.fixtime.adapter.ProjectItem;
import ru.zalleno.fixtime.dialogs.AddProjectDialog;
import ru.zalleno.fixtime.dialogs.ProVersionDialog;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.Utils;
import ru.zalleno.fixtime.ui.RowRenderer;
import ru.zalleno.fixtime.util.DateUtils;

/**
 * Timelines list: one {@link ProjectItem} per project in its stored order. Opens a timeline in the
 * right pane through the {@link ProjectsHost} or in {@link TimesListActivity}.
 */
public class ProjectsFragment extends BaseFragment2 {

    /**
     * Implemented by the activity that hosts this fragment.
     */
    public interface ProjectsHost {
        /**
         * Receives the values of the project to show in the right pane; the force-load receiver
         * passes null to clear that pane.
         */
        void onProjectSelected(ContentValues extras);

        /**
         * Called from onProjectsChanged after a project is created, renamed or deleted, but not
         * after a reorder, which only reloads this list.
         */
        void onReloadRequested();
    }

    /**
     * Numbers of a project's timestamps: all of them and those still in the future.
     */
    public static class TimeDifference {
        /**
         * Count of all of the project's timestamps; the difference from future gives the spent
         * count.
         */
        private final long total;
        private final long future;

        public TimeDifference(long total, long future) {
            this.total = total;
            this.future = future;
        }

        /**
         * Timestamps after the current time.
         */
        public String getRemainingText() {
            return String.valueOf(future);
        }

        /**
         * Timestamps up to the current time.
         */
        public String getSpentText() {
            // For example, total 5 and future 2 give "3".
            return String.valueOf(total - future);
        }
    }

    /**
     * Set in onAttach by casting the activity, so a host activity that does not implement
     * ProjectsHost fails there with a ClassCastException.
     */
    private ProjectsHost host;
    /**
     * Replaced in onCreateView each time a view is built, so it always belongs to the activity
     * currently showing the list.
     */
    private ItemAdapter adapter;
    /**
     * Project values in list order; the adapter shows one ProjectItem for each.
     */
    private ArrayList<ContentValues> projects = new ArrayList<>();
    /**
     * Rows in the same order as projects. The adapter keeps a reference to this very list, so
     * loadProjects clears and refills it rather than assigning a new one.
     */
    private ArrayList<RowRenderer> items = new ArrayList<>();
    /**
     * Registered with the application's LocalBroadcastManager in onCreate, so it can fire while no
     * view exists; loadProjects checks getView for that case.
     */
    private BroadcastReceiver forceLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadProjects();
            // Without a timeline the right pane shows an empty list.
            if (intent.getBooleanExtra("reset_current_project", false) && Utils.hasTwoPanes(getActivity())) {
                host.onProjectSelected(null);
            }
        }
    };
    private View.OnClickListener enterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row's tag holds that project's values; tapping a row opens the timeline in
            // normal mode, not from a notification.
            openProject((ContentValues) v.getTag(), false);
        }
    };
    private View.OnLongClickListener projectMenuListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            showProjectMenu((ContentValues) v.getTag());
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    };
    private Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean result = true;
            // Carries the fragment class under "fragment", which CustomFragmentLoaderActivity
            // reads to choose the screen it shows.
            Bundle args = new Bundle();

            switch (item.getItemId()) {
                case R.id.action_add:
                    // A null id puts the dialog in create mode; onActivityResult inserts a new
                    // project when the id comes back null.
                    showNameDialog(null, null);
                    break;

                case R.id.action_settings:
                    args.putSerializable("fragment", SettingsFragment.class);
                    startActivity(new Intent(getActivity(), CustomFragmentLoaderActivity.class).putExtras(args));
                    break;

                case R.id.action_about:
                    args.putSerializable("fragment", AboutFragment.class);
                    startActivity(new Intent(getActivity(), CustomFragmentLoaderActivity.class).putExtras(args));
                    break;

                case R.id.action_pro:
                    // This item is visible only in the free build, as set in onCreateView.
                    ProVersionDialog dialog = ProVersionDialog.newInstance();
                    dialog.show(getFragmentManager(), dialog.getTagName());
                    break;

                default:
                    // Ids not handled here return false, so the toolbar can pass the click on.
                    result = false;
                    break;
            }

            return result;
        }
    };

    /**
     * Shows the project's timestamps. The values go on as "extras"; a "time_id" among them makes
     * the list open that timestamp's details.
     *
     * @param values           project values
     * @param fromNotification true when a reminder's notification opens the project
     */
    public void openProject(ContentValues values, boolean fromNotification) {
        AppLog.error("Open project " + values.getAsString("_id") + ", from notification: " + fromNotification);
        // In two-pane layouts the host shows the timeline beside the list; otherwise a new
        // activity gets the values under "extras".
        if (Utils.hasTwoPanes(getActivity())) {
            host.onProjectSelected(values);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("extras", values);
            startActivity(new Intent(getActivity(), TimesListActivity.class).putExtras(bundle));
        }
    }

    private void showNameDialog(String id, String name) {
        AddProjectDialog dialog = AddProjectDialog.newInstance(id, name);
        // Making this fragment the target sends the entered name back to onActivityResult here;
        // the request code is not checked there.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), dialog.getTagName());
    }

    private void showProjectMenu(final ContentValues values) {
        new MaterialDialog.Builder(getActivity())
                .title(values.getAsString("project_name"))
                .items(new String[]{getString(R.string.edit_timeline), getString(R.string.delete),
                        getString(R.string.move_up), getString(R.string.move_down)})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // indexOf compares ContentValues by content, so the lookup still finds the
                        // row after the list has been reloaded with new instances.
                        int position = projects.indexOf(values);
                        // which follows the order of the items array: 0 edits, 1 deletes, 2 moves
                        // up, 3 moves down.
                        switch (which) {
                            case 0:
                                showNameDialog(values.getAsString("_id"), values.getAsString("project_name"));
                                break;
                            case 1:
                                confirmDelete(values.getAsString("_id"));
                                break;
                            case 2:
                                // On the first row otherPosition is -1, and swapOrder ignores it.
                                swapOrder(position, position - 1);
                                break;
                            case 3:
                                swapOrder(position, position + 1);
                                break;
                        }
                    }
                })
                .show();
    }

    private void confirmDelete(final String id) {
        new MaterialDialog.Builder(getActivity())
                .content(R.string.delete_timeline_confirmation)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        // The project's timestamps go with it (ON DELETE CASCADE).
                        getApp().getDatabaseManager().deleteProject(id);
                        // Reloads the list and lets the host reload too, since the deleted
                        // timeline may be the one shown in the right pane.
                        onProjectsChanged();
                    }
                })
                .show();
    }

    /**
     * Exchanges the order values of two projects; does nothing past either end of the list.
     */
    private void swapOrder(int position, int otherPosition) {
        // With three projects, moving the last one (position 2) down gives 3, which is not less
        // than 3, so nothing changes.
        if (otherPosition < 0 || otherPosition >= projects.size()) {
            return;
        }
        ContentValues first = projects.get(position);
        ContentValues second = projects.get(otherPosition);
        // Both order values come from the in-memory list read before either write, so no temporary
        // value is needed. Orders "1" and "2" become "2" and "1".
        getApp().getDatabaseManager().updateProjectOrder(first.getAsString("_id"), second.getAsString("project_order"));
        getApp().getDatabaseManager().updateProjectOrder(second.getAsString("_id"), first.getAsString("project_order"));
        // Only reloads this list; the host is not asked to reload after a reorder.
        loadProjects();
    }

    private void onProjectsChanged() {
        loadProjects();
        host.onReloadRequested();
    }

    /**
     * Reads the projects with their stats and shows the hint while there are none.
     */
    void loadProjects() {
        // Replaces the list with a fresh read in stored order; the adapter does not reference this
        // list, so replacing it is fine.
        projects = getApp().getDatabaseManager().getProjects();
        items.clear();
        for (ContentValues values : projects) {
            // Runs one stats query per project.
            ProjectItem item = new ProjectItem(values, getApp().getDatabaseManager().getProjectStats(values.getAsString("_id")));
            item.setClickListener(enterListener);
            item.setLongClickListener(projectMenuListener);
            items.add(item);
        }
        adapter.notifyDataSetChanged();

        // getView is null when the broadcast arrives before a view exists or after it is
        // destroyed; the rows are rebuilt anyway, so the next view shows them.
        if (getView() != null) {
            getView().findViewById(R.id.hintTextView).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Handles the name from {@link AddProjectDialog}: a null id creates a project, otherwise the
     * project is renamed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Extras set by AddProjectDialog: the id is null for a new project, and the name is the
        // text the user entered.
        String id = data.getStringExtra("editable_id");
        String name = data.getStringExtra("editable_name");

        if (id == null) {
            // The new row id links the optional first timestamp to this project.
            long projectId = getApp().getDatabaseManager().insertProject(name);
            // Stored by GeneralSettingsFragment as "true" or "false"; on when absent.
            if (Boolean.valueOf(getApp().getDatabaseManager().getInfo("timestamp_after_project", Boolean.TRUE))) {
                // The first timestamp is taken at the current time, with an empty comment, color 0
                // and no alarm (0).
                ContentValues values = new ContentValues();
                values.put("comment", "");
                values.put("time", DateUtils.currentTimeMillis());
                values.put("color", 0);
                values.put("alarm", 0L);
                values.put("project_id_fk", projectId);
                // Goes through calendar sync rather than the DatabaseManager directly, so an event
                // is also written when calendar export is on; the project name is passed along for
                // the event title.
                getApp().getCalendarSync().insertWithCalendar(values, name);
            }
        } else {
            getApp().getDatabaseManager().renameProject(id, name);
        }

        onProjectsChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails at once for an activity that does not implement ProjectsHost, rather than
        // at the first callback.
        host = (ProjectsHost) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, onCreate and onDestroy run once across configuration
        // changes, so the receiver is registered once.
        setRetainInstance(true);
        adapter = new ItemAdapter(getActivity(), 0, items);
        // Registered on the application context so the registration does not depend on any one
        // activity instance.
        LocalBroadcastManager.getInstance(getApp()).registerReceiver(forceLoadReceiver, new IntentFilter("force_load"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.projects_fragment, container, false);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_projects);
        // The pro menu item shows only in the free build.
        toolbar.getMenu().findItem(R.id.action_pro).setVisible(Utils.isFreeBuild());
        toolbar.setOnMenuItemClickListener(menuItemListener);

        // The fragment is retained, so each new view gets an adapter of the activity showing it.
        adapter = new ItemAdapter(getActivity(), 0, items);
        ((ListView) rootView.findViewById(R.id.listView)).setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads after the view exists, so the empty-list hint can be shown or hidden on the first
        // pass.
        loadProjects();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate; without it the receiver would keep reloading a
        // destroyed fragment.
        LocalBroadcastManager.getInstance(getApp()).unregisterReceiver(forceLoadReceiver);
        super.onDestroy();
    }
}
