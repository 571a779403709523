/*
 * Lets the user turn on export of entries to a device calendar, choose the target calendar and set
 * delete and reminder options, all kept in preferences. Switching export on loads the calendar
 * list from the app's calendar sync and opens AccountPickerDialog with this fragment as its
 * target. The chosen calendar returns through onActivityResult, where its id is saved and its name
 * is shown. In a free build no view is built and null is returned.
 */
package ru.zalleno.fixtime.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ru.zalleno.fixtime.dialogs.AccountPickerDialog;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.PermissionUtils;
import ru.zalleno.fixtime.helper.PreferencesUtils;
import ru.zalleno.fixtime.helper.Utils;
import ru.zalleno.fixtime.ui.ResultCallback;

public class GoogleCalendarFragment extends BaseFragment {

    private TextView calendarTitleView;
    /**
     * Calendar chosen in this session. It stays null until onActivityResult runs, and after that
     * it takes priority over the saved id.
     */
    private ContentValues selectedCalendar;
    /**
     * Calendars from calendar sync. The list is loaded in onCreateView, reloaded when export is
     * switched on, and searched by updateCalendarTitle.
     */
    private ArrayList<ContentValues> calendars;

    private void setTitle(String title) {
        if (getActivity() instanceof ResultCallback) {
            ((ResultCallback)getActivity()).onResult(title);
        }
    }

    /**
     * Uses selectedCalendar if it is set. Otherwise it looks for the calendar whose _ID equals the
     * saved "gcalendar_id" and shows its display name. With no match, for example the default -1,
     * it shows the select prompt.
     */
    private void updateCalendarTitle() {

        if (selectedCalendar == null) {

            int calendarID = PreferencesUtils.getInt(getActivity(), "gcalendar_id", -1);

            for (ContentValues calendar : calendars) {
                if (calendarID == calendar.getAsInteger(CalendarContract.Calendars._ID)) {
                    calendarTitleView.setText(calendar.getAsString(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
                    return;
                }
            }
            calendarTitleView.setText(R.string.select_calendar);
        } else {
            calendarTitleView.setText(selectedCalendar.getAsString(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
        }
    }

    /**
     * Handles every result whatever its request and result codes. It reads the chosen calendar's
     * ContentValues under "account_key", saves its _ID and shows its display name.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Bundle bundle = data.getExtras();
        selectedCalendar = bundle.getParcelable("account_key");
        PreferencesUtils.putInt(getActivity(), "gcalendar_id", selectedCalendar.getAsInteger(CalendarContract.Calendars._ID));
        calendarTitleView.setText(selectedCalendar.getAsString(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
    }

    /**
     * A click listener, not a checked-change listener, so only user taps reach this code. The
     * setChecked call in onCreateView restores the state without opening the picker.
     */
    private View.OnClickListener exportSwitchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.enableGoogleCalendarExport: {

                    boolean isChecked = ((SwitchCompat) v).isChecked();
                    // Saved before the picker opens. onCreateView shows the switch as on only when
                    // a calendar id is saved as well.
                    PreferencesUtils.putBoolean(getActivity(), "gcalendar_export_enable", isChecked);
                    if (isChecked) {
                        calendars = getApp().getCalendarSync().getCalendars();
                        if (calendars.isEmpty()) {
                            Toast.makeText(getActivity(), R.string.have_no_calendars, Toast.LENGTH_LONG).show();
                            // Leaves the switch case with no picker shown.
                            break;
                        }

                        AccountPickerDialog dialog = AccountPickerDialog.newInstance(calendars);
                        // The target fragment lets the dialog send its choice back to
                        // onActivityResult here, with request code 0.
                        dialog.setTargetFragment(GoogleCalendarFragment.this, 0);
                        dialog.show(getFragmentManager(), dialog.getTagName());
                    } else {
                        // Switching export off triggers a sync; the saved calendar id is kept.
                        getApp().getCalendarSync().triggerSync();
                    }

                    break;
                }
            }
        }
    };

    /**
     * Each switch writes its own preference key on every change; unknown ids are ignored.
     */
    private CompoundButton.OnCheckedChangeListener calendarOptionListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            switch (buttonView.getId()) {

                case R.id.deleteFromGoogleCalendar: {
                    PreferencesUtils.putBoolean(getActivity(), "gcalendar_delete", isChecked);
                    break;
                }
                case R.id.usingGoogleCalendarReminders: {
                    PreferencesUtils.putBoolean(getActivity(), "gcalendar_reminders", isChecked);
                    break;
                }
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        // Because the instance is retained, these calls run once per fragment instance, not again
        // on rotation.
        getApp().getCalendarSync().triggerSync();
        PermissionUtils.requestCalendarPermissions(getActivity(), 0);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View v = null;
        // In a free build v stays null, so the fragment shows no view.
        if (!Utils.isFreeBuild()) {
            setTitle(getString(R.string.google_calendar));
            v = inflater.inflate(R.layout.settings_gcalendar_fragment, container, false);

            calendarTitleView = (TextView) v.findViewById(R.id.calendarTitleTextView);
            calendars = getApp().getCalendarSync().getCalendars();

            SwitchCompat exportSwitch = (SwitchCompat) v.findViewById(R.id.enableGoogleCalendarExport);
            SwitchCompat deleteSwitch = (SwitchCompat) v.findViewById(R.id.deleteFromGoogleCalendar);
            SwitchCompat reminderSwitch = (SwitchCompat) v.findViewById(R.id.usingGoogleCalendarReminders);

            exportSwitch.setOnClickListener(exportSwitchListener);
            deleteSwitch.setOnCheckedChangeListener(calendarOptionListener);
            reminderSwitch.setOnCheckedChangeListener(calendarOptionListener);

            // The switch is shown as on only when export is enabled and a calendar id other than
            // -1 is saved.
            boolean isEnabled = PreferencesUtils.getBoolean(getActivity(), "gcalendar_export_enable", false) &&
                PreferencesUtils.getInt(getActivity(), "gcalendar_id", -1) != -1;

            exportSwitch.setChecked(isEnabled);
            // Both delete and reminder options default to on.
            deleteSwitch.setChecked(PreferencesUtils.getBoolean(getActivity(), "gcalendar_delete", true));
            reminderSwitch.setChecked(PreferencesUtils.getBoolean(getActivity(), "gcalendar_reminders", true));

            updateCalendarTitle();
            setHasOptionsMenu(true);
        }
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
