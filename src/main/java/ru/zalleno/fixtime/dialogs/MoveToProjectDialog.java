/*
 * Moves a set of timestamps to another project chosen from a single-choice list. onCreateDialog
 * loads all projects, drops the one whose id matches the "project_id" argument, and lists the rest
 * by name. If a row is checked, the positive button deletes each timestamp through the calendar
 * sync object and reinserts it under the chosen project. It then dismisses and calls the target
 * fragment's onActivityResult with code 0 and no data. listView and adapter are set in
 * onCreateDialog and read by both listeners.
 */
package ru.zalleno.fixtime.dialogs;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.Utils;

public class MoveToProjectDialog extends BaseDialog {
    private ListView listView;
    private SimpleAdapter adapter;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // A tap only marks the row; nothing is saved until the positive button is pressed.
            listView.setItemChecked(position, true);
        }
    };

    private MaterialDialog.ButtonCallback callback = new MaterialDialog.ButtonCallback() {
        @Override
        public void onPositive(MaterialDialog dialog) {
            // With nothing checked, the button does nothing and the dialog stays open, because
            // autoDismiss is off.
            if (listView.getCheckedItemPosition() != ListView.INVALID_POSITION) {
                // Adapter rows are the maps built by Utils.toMapList, so "_id" and "project_name"
                // are read from a HashMap rather than from ContentValues.
                @SuppressWarnings("unchecked")
                HashMap<String, Object> projectValues = (HashMap<String, Object>)adapter.getItem(listView.getCheckedItemPosition());
                ArrayList<ContentValues> timestamps = getArguments().getParcelableArrayList("items");

                // Each timestamp is deleted and stored again under the chosen project
                for (ContentValues item : timestamps) {
                    getApp().getCalendarSync().deleteWithCalendar(item);
                    // Removing "_id" means the reinserted record carries no old id. The
                    // ContentValues from the arguments are modified in place.
                    item.remove("_id");
                    // The project id is stored as the String form of the map's "_id" value.
                    item.put("project_id_fk", projectValues.get("_id").toString());
                    getApp().getCalendarSync().insertWithCalendar(item, projectValues.get("project_name").toString());
                }

                dismiss();
                getTargetFragment().onActivityResult(getTargetRequestCode(), 0, null);
            }
        }
    };

    public static MoveToProjectDialog newInstance(ArrayList<ContentValues> timestamps, String projectId) {
        MoveToProjectDialog instance = new MoveToProjectDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("items", timestamps);
        args.putString("project_id", projectId);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.move_to))
                .positiveText(android.R.string.ok)
                .customView(R.layout.list_view_dialog, false)
                .autoDismiss(false)
                .callback(callback)
                .build();

        ArrayList<ContentValues> projects = getApp().getDatabaseManager().getProjects();
        // The String argument is parsed to an int. A non-numeric value throws
        // NumberFormatException here.
        int excludeProjectId = Integer.parseInt(getArguments().getString("project_id"));

        // The loop stops at the first match, so at most one project is removed from the list.
        for (Iterator<ContentValues> iter = projects.listIterator(); iter.hasNext(); ) {
            ContentValues values = iter.next();
            if (values.getAsInteger("_id") == excludeProjectId) {
                iter.remove();
                break;
            }
        }

        ArrayList<HashMap<String, Object>> data = Utils.toMapList(projects);

        adapter = new SimpleAdapter(
                getActivity(),
                data,
                R.layout.projects_list_item_move_dialog,
                new String[] {"project_name"},
                new int[] {R.id.textView});

        listView = (ListView)dialog.getCustomView().findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // When only one project remains it is checked in advance, so OK works without a tap.
        if (data.size() == 1) {
            listView.setItemChecked(0, true);
        }

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps the retained dialog from being dismissed while its
        // view is destroyed.
        if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
