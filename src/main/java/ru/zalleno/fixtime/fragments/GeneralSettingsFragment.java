/*
 * Shows the general settings screen. A switch controls whether a timestamp is made when a project
 * is created; it is kept in the database manager's info store as a string. A row opens a
 * single-choice dialog for the exit action, kept as an integer saving mode in preferences.
 * onCreateView reads both stored values to set the starting state, and the dialog callback writes
 * the new mode and refreshes the label in onExitActionView.
 */
package ru.zalleno.fixtime.fragments;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.PreferencesUtils;
import ru.zalleno.fixtime.ui.ResultCallback;

public class GeneralSettingsFragment extends BaseFragment {

    /**
     * Label for the current exit action. It is set in onCreateView and updated again by the dialog
     * callback after each choice.
     */
    private TextView onExitActionView;

    /**
     * Maps the stored saving mode to a label: 1 is save and 2 is discard. A 0, or any other value,
     * gets the chooser-dialog text; a stored 5, for example, shows the chooser label.
     */
    private void updateExitActionText(TextView textView) {

        int res;

        switch (PreferencesUtils.getSavingMode(getApp())) {
            case 1:
                res = R.string.save_changes;
                break;
            // The default case is grouped with case 0 so that unknown modes share its branch.
            default:
            case 0:
                res = R.string.show_chooser_dialog;
                break;
            case 2:
                res = R.string.discard_changes;
                break;
        }

        textView.setText(res);
    }

    /**
     * Hands the title to the host activity only when it implements ResultCallback; otherwise the
     * title is dropped.
     */
    private void setTitle(String title) {
        if (getActivity() instanceof ResultCallback) {
            ((ResultCallback)getActivity()).onResult(title);
        }
    }

    private void showSavingModeDialog() {

        // The item order matches the mode numbers (0 chooser, 1 save, 2 discard). That lets the
        // stored mode preselect its item and lets the chosen position be saved directly as the new
        // mode.
        new MaterialDialog.Builder(getActivity()).
                title(R.string.select_action).
                items(new String[]{getString(R.string.show_chooser_dialog), getString(R.string.save_changes), getString(R.string.discard_changes)}).
                itemsCallbackSingleChoice(PreferencesUtils.getSavingMode(getApp()), new MaterialDialog.ListCallbackSingleChoice() {

            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // Written with putInt under "saving_mode"; this assumes getSavingMode reads the
                // same key.
                PreferencesUtils.putInt(getApp(), "saving_mode", position);
                updateExitActionText(onExitActionView);
                dialog.dismiss();
                // The dialog is dismissed by hand above; returning true accepts the selection.
                return true;
            }
        }).show();
    }

    private View.OnClickListener backButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actionOnBackButton: {
                    showSavingModeDialog();
                }
                break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener timestampListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            switch (buttonView.getId()) {
                case R.id.createTimestampOnCreatingProject: {

                    // Stored as the string "true" or "false", which onCreateView parses back with
                    // Boolean.valueOf.
                    getApp().getDatabaseManager().putInfo("timestamp_after_project", String.valueOf(isChecked));
                    break;
                }
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(getString(R.string.general_settings));
        View v = inflater.inflate(R.layout.settings_general_fragment, container, false);

        SwitchCompat timestampSwitch = (SwitchCompat) v.findViewById(R.id.createTimestampOnCreatingProject);
        // The listener is attached before setChecked below, so restoring the state can fire it and
        // write the same value back.
        timestampSwitch.setOnCheckedChangeListener(timestampListener);

        // Defaults to on when nothing is stored.
        Boolean state = Boolean.valueOf(getApp().getDatabaseManager().getInfo("timestamp_after_project", Boolean.TRUE));
        timestampSwitch.setChecked(state);
        v.findViewById(R.id.actionOnBackButton).setOnClickListener(backButtonListener);
        onExitActionView = (TextView)v.findViewById(R.id.onExitActionTextView);
        updateExitActionText(onExitActionView);
        // Needed for onOptionsItemSelected to receive toolbar items.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The home/up button acts like the back key; every other item goes to the superclass
            // and its result is returned.
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
