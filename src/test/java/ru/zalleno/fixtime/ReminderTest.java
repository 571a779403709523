/*
 * Robolectric tests of reminders on notes in the free build. The editor's alarm button opens
 * nothing there, so the alarm dialogs are shown directly with the editor fragment as their target,
 * as that button would show them. setUp installs a calendar provider and a "Work" project; addNote
 * inserts notes through the calendar sync, and openEditor starts OptionsActivity on one note,
 * keeping its controller for a later recreate. A reminder set through AlarmTimeDialog, DateDialog
 * and TimeDialog is saved and read back from the database and from the shadow AlarmManager, then
 * reset and deleted through AlarmInfoDialog. A separate test checks which stored alarms
 * AlarmScheduler.resetAlarms schedules again.
 */
package ru.zalleno.fixtime;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.providers.calendar.CalendarProvider;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;

import ru.zalleno.fixtime.activities.OptionsActivity;
import ru.zalleno.fixtime.alarm.AlarmScheduler;
import ru.zalleno.fixtime.alarm.NotificationService;
import ru.zalleno.fixtime.database.DatabaseManager;
import ru.zalleno.fixtime.dialogs.AlarmInfoDialog;
import ru.zalleno.fixtime.dialogs.AlarmTimeDialog;
import ru.zalleno.fixtime.fragments.EditTimestampFragment;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.util.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reminder on a note (behind the pro check), AlarmScheduler, NotificationService. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * One hour in milliseconds, used to place alarms an hour ahead and 23 or 25 hours back.
     */
    private static final long HOUR = 3600000L;
    private App app;
    private DatabaseManager db;
    private String projectId;
    /**
     * Controller of the most recently opened editor, so a test can recreate that activity as a
     * rotation would; each openEditor call replaces it.
     */
    private ActivityController<OptionsActivity> editorController;

    @Before
    public void setUp() {
        // Registers Robolectric's calendar provider under the "com.android.calendar" authority, so
        // addNote, which inserts through the app's calendar sync, has a provider to resolve.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        app = (App) RuntimeEnvironment.getApplication();
        db = app.getDatabaseManager();
        // Every note made here points at this project; its id is kept as a string for the
        // project_id_fk column and the getProject lookup.
        projectId = String.valueOf(db.insertProject("Work"));
    }

    @After
    public void tearDown() {
        // Clears the app's singletons so that state built by one test does not reach the next.
        SettingsTest.resetSingletons();
    }

    /**
     * Builds a note row whose alarm is the reminder time in milliseconds; 0 means no reminder,
     * which is what the end of setResetAndDeleteReminder expects after deletion.
     */
    private ContentValues note(String comment, long time, long alarm) {
        ContentValues values = new ContentValues();
        values.put("comment", comment);
        values.put("time", time);
        values.put("color", 0);
        values.put("alarm", alarm);
        values.put("project_id_fk", projectId);
        return values;
    }

    private long addNote(String comment, long time, long alarm) {
        // Inserts under the "Work" calendar and returns the note's id, which tests later pass as a
        // string to database lookups and compare with the alarm intent's extra.
        return app.getCalendarSync().insertWithCalendar(note(comment, time, alarm), "Work");
    }

    /** The note editor, opened with the extras the timeline's "edit" passes. */
    private Activity openEditor(long id) {
        Bundle extras = new Bundle();
        extras.putParcelable("project_info", db.getProject(projectId));
        extras.putParcelable("timestamp_info", db.getTime(String.valueOf(id)));
        // setup() takes the activity through create, start and resume, so the editor fragment is
        // attached before the test looks it up by tag.
        editorController = Robolectric.buildActivity(OptionsActivity.class,
                new Intent(app, OptionsActivity.class).putExtras(extras)).setup();
        return editorController.get();
    }

    private static EditTimestampFragment editor(Activity activity) {
        return (EditTimestampFragment) activity.getFragmentManager().findFragmentByTag("OptionsFragment");
    }

    /** Shows a dialog fragment targeting the editor, as the (gated) alarm button does. */
    private static MaterialDialog show(Activity activity, DialogFragment dialog, int requestCode) {
        // The target fragment and request code let the dialog hand its result back to the editor,
        // as it would when opened from the editor itself.
        dialog.setTargetFragment(editor(activity), requestCode);
        dialog.show(activity.getFragmentManager(), dialog.getClass().getSimpleName());
        // Commits the show transaction now, so getDialog returns the created dialog instead of
        // null.
        activity.getFragmentManager().executePendingTransactions();
        return (MaterialDialog) dialog.getDialog();
    }

    private static MaterialDialog dialogOf(Activity activity, String tag) {
        // Idling first runs the fragment transactions a click has posted; a missing fragment gives
        // null, which the gate test relies on.
        ShadowLooper.idleMainLooper();
        Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
        return f == null ? null : (MaterialDialog) ((DialogFragment) f).getDialog();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void alarmButtonIsGatedInFreeBuild() {
        Activity activity = openEditor(addNote("Call", DateUtils.currentTimeMillis(), 0));
        // In the free build this click shows nothing, so no AlarmTimeDialog fragment is found.
        activity.findViewById(R.id.setAlarmButton).performClick();
        assertNull(dialogOf(activity, "AlarmTimeDialog"));
    }

    @Test
    public void setResetAndDeleteReminder() {
        long noteTime = DateUtils.currentTimeMillis();
        long id = addNote("Call Anna", noteTime, 0);
        Activity activity = openEditor(id);
        EditTimestampFragment editor = editor(activity);

        // The dialog starts from the time currently set in the editor's pickers.
        MaterialDialog alarmDialog = show(activity, AlarmTimeDialog.newInstance(editor.getTimeFromPickers()), 1);
        View custom = alarmDialog.getCustomView();
        // A time in the past is refused with a toast; the dialog stays open with its values
        ((EditText) custom.findViewById(R.id.daysEditText)).setText("-1");
        SettingsTest.clickText(alarmDialog, "OK");
        assertTrue(alarmDialog.isShowing());
        assertEquals("-1", ((EditText) custom.findViewById(R.id.daysEditText)).getText().toString());
        // DateDialog: two days later
        custom.findViewById(R.id.chooseDateImageView).performClick();
        MaterialDialog dateDialog = dialogOf(activity, "DateDialog");
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(noteTime);
        day.add(Calendar.DATE, 2);
        ((MaterialCalendarView) dateDialog.getCustomView().findViewById(R.id.calendarView)).setSelectedDate(day);
        SettingsTest.clickText(dateDialog, "OK");
        // The chosen date comes back as a day offset from the note's time: the note's day plus 2
        // reads "2".
        assertEquals("2", ((EditText) custom.findViewById(R.id.daysEditText)).getText().toString());
        // TimeDialog: at 09:30
        custom.findViewById(R.id.chooseTimeImageView).performClick();
        MaterialDialog timeDialog = dialogOf(activity, "TimeDialog");
        ((EditText) timeDialog.getCustomView().findViewById(R.id.hoursEditText)).setText("09");
        ((EditText) timeDialog.getCustomView().findViewById(R.id.minutesEditText)).setText("30");
        SettingsTest.clickText(timeDialog, "OK");
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 30);
        // The expected label is built from the same calendar, now two days on at 09:30.
        String expected = DateUtils.formatDate(day.getTimeInMillis(), "d MMM yyyy, (c) - HH:mm");
        assertEquals(expected, ((TextView) custom.findViewById(R.id.alarmTimeTextView)).getText().toString());
        SettingsTest.clickText(alarmDialog, "OK");
        // Saving from the menu writes the alarm to the database and finishes the editor.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertTrue(activity.isFinishing());

        long alarm = db.getAlarmValue(String.valueOf(id));
        // Compared through the same format, so only day, hour and minute have to match.
        assertEquals(expected, DateUtils.formatDate(alarm, "d MMM yyyy, (c) - HH:mm"));
        // The alarm is scheduled to wake the device at exactly the stored time and to fire an
        // intent at NotificationService carrying the note id as a string.
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.type);
        assertEquals(alarm, scheduled.triggerAtTime);
        Intent fire = shadowOf(scheduled.operation).getSavedIntent();
        assertEquals(NotificationService.class.getName(), fire.getComponent().getClassName());
        assertEquals(String.valueOf(id), fire.getStringExtra("timestamp_id"));

        // Reopened: the alarm button would show AlarmInfoDialog; Reset opens the time dialog again
        activity = openEditor(id);
        MaterialDialog info = show(activity, AlarmInfoDialog.newInstance(alarm), 2);
        assertEquals(expected, ((TextView) info.getCustomView().findViewById(R.id.alarmTimeTextView)).getText().toString());
        // The remaining time depends on the time of day the test runs: at 15:00 the alarm two days
        // ahead at 09:30 is 1 day 18.5 hours away and reads "Left 1d", while at 08:00 it reads
        // "Left 2d".
        assertTrue(((TextView) info.getCustomView().findViewById(R.id.alarmLeftTimeTextView)).getText().toString().matches("Left [12]d.*"));
        SettingsTest.clickText(info, "Reset");
        // Reset is checked only for reopening AlarmTimeDialog; the test cancels that dialog.
        SettingsTest.clickText(dialogOf(activity, "AlarmTimeDialog"), "Cancel");
        // Delete cancels the scheduled alarm; saving stores no alarm
        info = show(activity, AlarmInfoDialog.newInstance(alarm), 2);
        SettingsTest.clickText(info, "Delete");
        assertNull(alarms().getNextScheduledAlarm());
        // A rotation before saving keeps the removal
        activity = editorController.recreate().get();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertNull(alarms().getNextScheduledAlarm());
        assertEquals(0, db.getAlarmValue(String.valueOf(id)));
    }

    @Test
    public void resetAlarmsKeepsOnlyAlarmsWithinADay() {
        long now = DateUtils.currentTimeMillis();
        // These notes go straight into the database, skipping the calendar sync, each with a
        // different alarm.
        long future = db.insertTime(note("a", now, now + HOUR));
        long recent = db.insertTime(note("b", now, now - 23 * HOUR));
        long old = db.insertTime(note("c", now, now - 25 * HOUR));

        // Of the three alarms, the one an hour ahead and the one 23 hours back are scheduled, two
        // in all, while the one 25 hours back is cleared to 0 in the database.
        AlarmScheduler.resetAlarms(app, db);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(2, scheduled.size());
        assertEquals(now + HOUR, db.getAlarmValue(String.valueOf(future)));
        assertEquals(now - 23 * HOUR, db.getAlarmValue(String.valueOf(recent)));
        assertEquals(0, db.getAlarmValue(String.valueOf(old)));
    }
}
