/*
 * Drives the list's multi-select action mode for timestamp rows. It shows or hides the edit and
 * move menu groups as the checked count changes, and dispatches edit, delete and move on the
 * checked rows. Positions index the fragment adapter's visible, possibly search-filtered rows.
 * Deletion is two-step: confirmDelete shows a dialog whose positive button calls deleteChecked and
 * then finishes the stored action mode.
 */
package ru.zalleno.fixtime.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import com.afollestad.materialdialogs.MaterialDialog;
import ru.zalleno.fixtime.activities.CustomFragmentLoaderActivity;
import ru.zalleno.fixtime.adapter.BaseItem;
import ru.zalleno.fixtime.custom.MultiChoiceMenuListener;
import ru.zalleno.fixtime.dialogs.MoveToProjectDialog;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.Utils;

class MultiSelectCallback extends MultiChoiceMenuListener {
    final TimesListFragment fragment;
    /**
     * Set on each action item click and null until the first one.
     */
    ActionMode actionMode;

    MultiSelectCallback(TimesListFragment fragment, int menuRes) {
        super(menuRes);
        this.fragment = fragment;
    }

    private void moveSelected() {
        ArrayList<Integer> checkedPositions = getCheckedPositions(fragment.listView);

        // Needs at least one checked row and a known project; otherwise no dialog opens and the
        // mode stays active.
        if (!checkedPositions.isEmpty()
                && fragment.projectId != null) {
            ArrayList<ContentValues> moveTimestamps = new ArrayList<>();

            for (int i = 0; i < checkedPositions.size(); i++) {
                moveTimestamps.add(((BaseItem) fragment.adapter.getItemAt(checkedPositions.get(i)))
                        .getValues());
            }

            MoveToProjectDialog dialog = MoveToProjectDialog
                    .newInstance(moveTimestamps, fragment.projectId);
            // If the dialog reports back, request code 2 is not among the codes handled in
            // TimesListFragment.onActivityResult, so the result only reloads the list and
            // broadcasts the reload.
            dialog.setTargetFragment(fragment, 2);
            dialog.show(fragment.getFragmentManager(), dialog.getTagName());
            actionMode.finish();
        }
    }

    private void updateMenuVisibility(ActionMode mode) {
        int checkedCount = fragment.listView.getCheckedItemCount();
        // Editing works on one row: with 2 or more rows checked the edit group hides, and with 0
        // or 1 it shows.
        mode.getMenu().setGroupVisible(R.id.edit_group, checkedCount < 2);
        // Moving needs another project as a target, so the group shows only in the pro build with
        // more than one project.
        mode.getMenu()
                .setGroupVisible(R.id.move_group,
                        Utils.isProBuild() && fragment.getApp().getDatabaseManager().countProjects() > 1L);
    }

    private void confirmDelete() {
        // Only shows the dialog; the action mode keeps its selection until the positive button is
        // pressed.
        new MaterialDialog.Builder(fragment.getActivity())
                .content(R.string.delete_projects_confirmation)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .callback(new DeleteConfirmListener(this))
                .show();
    }

    final void deleteChecked() {
        SparseBooleanArray checked = fragment.listView.getCheckedItemPositions();

        // Walks every visible position; SparseBooleanArray returns false for unchecked or absent
        // keys.
        for (int i = 0; i < fragment.listView.getCount(); i++) {
            if (checked.get(i)) {
                BaseItem item = (BaseItem) fragment.adapter.getItemAt(i);
                ContentValues values = item.getValues();
                fragment.getApp().getCalendarSync().deleteWithCalendar(values);
            }
        }

        // The reload runs on a background thread, so the deleted rows disappear once it posts its
        // results.
        fragment.loadItems(true);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Stored before dispatch because the move path and the delete confirmation finish the mode
        // later.
        actionMode = mode;
        boolean result;

        switch (item.getItemId()) {
            case R.id.action_edit:
                int position = getFirstCheckedPosition(fragment.listView);
                BaseItem itemEdit = (BaseItem) fragment.adapter.getItemAt(position);
                // Re-reads the row from the database by its _id, so the editor gets current values
                // rather than the list row's copy.
                String timeId = itemEdit.getValues()
                        .getAsString("_id");
                ContentValues editTimestampValues = fragment.getApp()
                        .getDatabaseManager()
                        .getTime(timeId);

                Bundle bundle = new Bundle();
                bundle.putParcelable("project_info",
                        fragment.projectValues);
                bundle.putParcelable("timestamp_info",
                        editTimestampValues);
                bundle.putSerializable("fragment",
                        EditTimestampFragment.class);
                // Request code 1 is not among the handled codes in
                // TimesListFragment.onActivityResult, which then just reloads the list.
                fragment.startActivityForResult(new Intent(fragment.getActivity(),
                        CustomFragmentLoaderActivity.class)
                        .putExtras(bundle), 1);
                mode.finish();
                result = true;
                break;


            case R.id.action_delete:
                confirmDelete();
                result = true;
                break;

            case R.id.action_move:
                moveSelected();
                result = true;
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        super.onCreateActionMode(mode, menu);
        updateMenuVisibility(mode);

        return true;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode,
                                          int position,
                                          long id,
                                          boolean checked) {
        updateMenuVisibility(mode);
    }
}
