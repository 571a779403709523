/*
 * Base listener for a ListView's multi-choice action mode. It inflates the given menu resource
 * when the mode starts and otherwise does nothing. Subclasses can use the two helpers to read
 * which rows are checked.
 */
package ru.zalleno.fixtime.custom;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;

public class MultiChoiceMenuListener implements AbsListView.MultiChoiceModeListener {

    private int menuResId;

    public MultiChoiceMenuListener(int menuResId){
        this.menuResId = menuResId;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(menuResId, menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Returns false, so every click counts as unhandled unless a subclass overrides this.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed here.
        return false;
    }

    protected ArrayList<Integer> getCheckedPositions(ListView listView){
        ArrayList<Integer> positions = new ArrayList<>();
        SparseBooleanArray checkedStates = listView.getCheckedItemPositions();
        // Positions are scanned from 0 to getCount()-1 in order, so the result is ascending. Keys
        // absent from the array read as false.
        for(int i = 0; i < listView.getCount(); ++i){
            if(checkedStates.get(i))
                positions.add(i);
        }
        return positions;
    }

    protected int getFirstCheckedPosition(ListView listView){
        SparseBooleanArray checkedStates = listView.getCheckedItemPositions();
        for(int i = 0; i < listView.getCount(); ++i){
            if(checkedStates.get(i))
                return i;
        }
        // -1 means no row is checked.
        return -1;
    }
}
