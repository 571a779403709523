/*
 * Lets the user pick one of three clock styles and whether hours get a leading zero, and saves the
 * pair as a time pattern. onCreateView splits the stored pattern to set the radio group and check
 * box. On back, handleBackPressed builds a pattern from the current choice, stores it under
 * "time_pattern", reloads ItemFactory and reports the pattern to analytics.
 */
package ru.zalleno.fixtime.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.analytics.HitBuilders;

import ru.zalleno.fixtime.App;
import ru.zalleno.fixtime.custom.ItemFactory;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.TaskQueue;
import ru.zalleno.fixtime.ui.ResultCallback;

public class TimeFormatFragment extends BaseFragment {

    /**
     * Both views are kept so handleBackPressed can read the current choice.
     */
    private CheckBox leadZerosCheckBox;
    private RadioGroup timeFormatGroup;

    private void setTitle(String title) {
        if (getActivity() instanceof ResultCallback) {
            ((ResultCallback)getActivity()).onResult(title);
        }
    }

    /**
     * Sends an analytics event in category "Settings" whose label is the chosen pattern.
     */
    private void trackTimeFormat(String format) {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Settings")
                .setAction("Set_Timestamp")
                .setLabel(format)
                .build());
    }

    @Override
    public boolean handleBackPressed() {

        // This value stays in place if no radio button is checked.
        String timeFormat = "HH:mm";
        int checkedId = timeFormatGroup.getCheckedRadioButtonId();

        // The check box picks a doubled or a single hour letter; the 12-hour choice gives "hh:mm
        // a" with zeros and "h:mm a" without. In Java date patterns, h counts hours 1-12 and K
        // counts 0-11.
        switch (checkedId) {
            case R.id.radioButton24:
                if (leadZerosCheckBox.isChecked())
                    timeFormat = "HH:mm";
                else
                    timeFormat = "H:mm";
                break;
            case R.id.radioButton12:
                if (leadZerosCheckBox.isChecked())
                    timeFormat = "hh:mm a";
                else
                    timeFormat = "h:mm a";
                break;
            case R.id.radioButton12alter:
                if (leadZerosCheckBox.isChecked())
                    timeFormat = "KK:mm a";
                else
                    timeFormat = "K:mm a";
                break;
        }

        getApp().getDatabaseManager().putInfo("time_pattern", timeFormat);
        ItemFactory.getInstance().load();
        trackTimeFormat(timeFormat);
        // Returns false after saving, so the back press goes on.
        return false;
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registered with TaskQueue, which calls handleBackPressed on a back press; this fragment
        // never calls it itself.
        TaskQueue.getInstance().push(this);
        setRetainInstance(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(getString(R.string.time_settings));
        View v = inflater.inflate(R.layout.settings_time_format_fragment, container, false);

        String savedFormat = getApp().getDatabaseManager().getInfo("time_pattern", "HH:mm");
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.leadZerosCheckBox);
        timeFormatGroup = (RadioGroup) v.findViewById(R.id.radioGroup);

        RadioButton radioButton24 = (RadioButton) v.findViewById(R.id.radioButton24);
        RadioButton radioButton12 = (RadioButton) v.findViewById(R.id.radioButton12);
        RadioButton radioButton12alter = (RadioButton) v.findViewById(R.id.radioButton12alter);

        // Only the hour part before the first colon is checked. A length over 1 means a doubled
        // letter, so leading zeros are on: "hh:mm a" gives "hh", which checks the box and selects
        // 12-hour. A part with neither H nor h, such as "K", selects the third button.
        String[] split = savedFormat.split(":");
        String time = split[0];
        checkBox.setChecked(time.length() > 1);

        if (time.contains("H")) {
            radioButton24.setChecked(true);
        } else if (time.contains("h")) {
            radioButton12.setChecked(true);
        } else {
            radioButton12alter.setChecked(true);
        }

        leadZerosCheckBox = checkBox;
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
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
