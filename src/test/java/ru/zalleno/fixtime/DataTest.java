/*
 * Robolectric tests for CSV export, database backup and restore, calendar event export, and
 * several DatabaseManager, ProviderUtils and dialog calls, all run against the app's own
 * DatabaseManager. setUp runs AsyncTask work inline and mounts external storage, so background
 * tasks finish before the main looper is idled and their files land in the test's external
 * directory. Screens open through CustomFragmentLoaderActivity with a fragment class extra, and
 * dialogs are checked by collecting the text of every TextView in the newest dialog's window.
 */
package ru.zalleno.fixtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.zalleno.fixtime.activities.CustomFragmentLoaderActivity;
import ru.zalleno.fixtime.database.BackupResult;
import ru.zalleno.fixtime.database.DatabaseBackupTask;
import ru.zalleno.fixtime.database.DatabaseManager;
import ru.zalleno.fixtime.dialogs.NotificationDialog;
import ru.zalleno.fixtime.fragments.BackupFragment;
import ru.zalleno.fixtime.fragments.ExportFragment;
import ru.zalleno.fixtime.fragments.GoogleCalendarFragment;
import ru.zalleno.fixtime.fragments.SettingsFragment;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.CsvWriter;
import ru.zalleno.fixtime.helper.PreferencesUtils;
import ru.zalleno.fixtime.helper.ProviderUtils;

/** CSV export, backup and restore, calendar export, and public calls with no caller. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private App app;
    private DatabaseManager db;
    private File external;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        db = app.getDatabaseManager();
        // AsyncTask background work runs on the calling thread, so only the posted callbacks wait
        // for idleMainLooper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Backup and export check the storage state; tests change it to reach the read-only and
        // removed branches.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        external = Environment.getExternalStorageDirectory();
    }

    private Activity open(Class<? extends Fragment> fragment) {
        Intent intent = new Intent(app, CustomFragmentLoaderActivity.class).putExtra("fragment", fragment);
        Activity activity = Robolectric.buildActivity(CustomFragmentLoaderActivity.class, intent).setup().get();
        // Lets work that the fragment posted during setup run before the test inspects it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Fragment fragment(Activity activity, Class<?> type) {
        // Relies on the loader activity tagging its fragment with the class's simple name.
        return activity.getFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    /**
     * Inserts a timestamp directly through the DatabaseManager, bypassing calendar sync, and
     * returns its row id.
     */
    private long note(long project, long time, long alarm, String comment) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("color", 0);
        values.put("alarm", alarm);
        values.put("comment", comment);
        values.put("project_id_fk", project);
        return db.insertTime(values);
    }

    private static String latestDialogText() {
        StringBuilder text = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // Buttons are TextViews too, so their labels end up in the collected text.
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Walks the tree depth first, so text appears in layout order, one line per view.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void exportWritesCsvAndSendsIt() throws Exception {
        // Writing the CSV to external storage needs this permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        long work = db.insertProject("Work");
        long time = 1500000000000L;
        note(work, time, 0, "standup");
        Activity activity = open(ExportFragment.class);
        ((EditText) activity.findViewById(R.id.timePatternEditText)).setText("yyyy-MM-dd HH:mm");
        ((EditText) activity.findViewById(R.id.delimiterEditText)).setText(",");
        assertEquals(",", db.getInfo("export_delimiter", ""));

        activity.findViewById(R.id.exportAndSendButton).performClick();
        ShadowLooper.idleMainLooper();

        File csv = new File(external, "FixTime/All.csv");
        // Formats the same instant with the same pattern, so the expected cell matches the export
        // in the test's time zone.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
        // The first line declares the separator, and every cell, including the last in a row, is
        // followed by it.
        assertEquals("sep=,\nTimeline,Time,Comment,\nWork," + date + ",standup,\n",
                new String(Files.readAllBytes(csv.toPath()), "UTF-8"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent carries a mailto selector and the CSV file's URI as its stream.
        assertEquals(Uri.parse("mailto:"), send.getSelector().getData());
        assertEquals(Uri.fromFile(csv), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void csvWriterColumnsAndQuoting() {
        CsvWriter writer = new CsvWriter();
        writer.setSeparator(";");
        writer.setFirstHeader("A");
        writer.setSecondHeader("B");
        writer.setThirdHeader("C");
        // With the second column off, both its header B and the value "skipped" are left out.
        writer.setSecondEnabled(false);
        // An unquoted third column keeps the inner quotes as they are, while the first column is
        // wrapped in quotes.
        writer.setThirdQuoted(false);
        writer.writeHeader();
        writer.writeRow("x", "skipped", "say \"hi\"");
        assertEquals("sep=;\n\"A\";C;\n\"x\";say \"hi\";\n", writer.toString());
        // Writing the header again starts the output over, dropping the row written before.
        writer.writeHeader();
        assertEquals("sep=;\n\"A\";C;\n", writer.toString());
    }

    @Test
    public void backupAutoBackupAndRestore() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = open(BackupFragment.class);
        Fragment backup = fragment(activity, BackupFragment.class);
        // The backup fragment is expected to have no view of its own.
        assertNull(backup.getView());

        long project = db.insertProject("Saved");
        File file = DatabaseBackupTask.defaultBackupFile();
        // With automatic backup on, inserting a timestamp writes the default backup file, as
        // checked below.
        PreferencesUtils.putBoolean(app, "aut_backup", true);
        // One hour ahead, so the alarm is still in the future and is scheduled again after the
        // restore.
        long soon = System.currentTimeMillis() + 3600000L;
        note(project, soon, soon, "kept");
        assertTrue(file.length() > 0);

        PreferencesUtils.putBoolean(app, "aut_backup", false);
        // A change made after the backup, so the restore can be seen undoing it.
        db.renameProject(String.valueOf(project), "Changed");
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("force_load"));

        // Starts a restore from the directory passed as "path"; this call uses request code 1 and
        // result code 0.
        backup.onActivityResult(1, 0, new Intent().putExtra("path", external.getPath()));
        ShadowLooper.idleMainLooper();

        assertEquals("Saved", db.getProject(String.valueOf(project)).getAsString("project_name"));
        // The restore sends exactly one "force_load" broadcast, with "reset_current_project" set
        // so the projects list clears its right pane.
        assertEquals(1, received.size());
        assertTrue(received.get(0).getBooleanExtra("reset_current_project", false));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Restoring schedules the restored timestamp's alarm again.
        assertEquals(soon, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
        assertTrue(latestDialogText().contains(app.getString(R.string.database_restored_from)));
    }

    private BackupResult run(BackupResult.BackupMode mode, String path) {
        final BackupResult result = new BackupResult();
        // -1 means no callback came, 0 an error with messageId, and 1 a success with mode and
        // message.
        result.status = -1;
        new DatabaseBackupTask(app, new DatabaseBackupTask.BackupListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(Integer messageId, String errorMessage) {
                result.status = 0;
                result.messageId = messageId;
            }

            @Override
            public void onSuccess(BackupResult.BackupMode mode, String message) {
                result.status = 1;
                result.mode = mode;
                result.message = message;
            }
        }, path).execute(new BackupResult.BackupMode[]{mode});
        // The listener callbacks are posted to the main looper, so the result is filled only after
        // idling.
        ShadowLooper.idleMainLooper();
        return result;
    }

    @Test
    public void backupTaskErrorResults() throws Exception {
        BackupResult.BackupMode backup = BackupResult.BackupMode.BACKUP;
        BackupResult.BackupMode restore = BackupResult.BackupMode.RESTORE;
        File dir = new File(external, "saves");
        // The directory does not exist yet, so reading from it and writing into it both fail.
        assertEquals(R.string.cant_read_from_directory, run(restore, dir.getPath()).messageId);
        assertEquals(R.string.cant_write_to_directory, run(backup, dir.getPath()).messageId);
        // A directory with the backup's file name sits where the file must go, which ends in the
        // generic error.
        assertTrue(new File(dir, "fixtime.db.sqlite").mkdirs());
        assertEquals(R.string.unknown_error, run(backup, dir.getPath()).messageId);

        BackupResult done = run(backup, external.getPath());
        assertEquals(BackupResult.BackupMode.BACKUP, done.mode);
        // A backup into the external directory lands at the default backup file's path, which the
        // success message reports.
        assertEquals(DatabaseBackupTask.defaultBackupFile().getAbsolutePath(), done.message);

        // Read-only storage blocks backups but still allows a restore from the default location.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertEquals(R.string.cant_write_to_sd, run(backup, null).messageId);
        assertEquals(BackupResult.BackupMode.RESTORE, run(restore, null).mode);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(R.string.cant_read_from_sd, run(restore, null).messageId);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With the database file gone, a backup has nothing to copy.
        assertTrue(app.getDatabasePath("fixtime.db").delete());
        assertEquals(R.string.database_file_not_exist, run(backup, null).messageId);
    }

    private Cursor calendar(Uri uri) {
        return app.getContentResolver().query(uri, null, null, null, "_id");
    }

    @Test
    public void calendarExportWritesAndDeletesEvents() {
        // Registered so the app's calendar reads and writes in this test reach a real provider.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        ContentValues cal = new ContentValues();
        cal.put("account_name", "me");
        cal.put("calendar_displayName", "Mine");
        cal.put("calendar_access_level", CalendarContract.Calendars.CAL_ACCESS_OWNER);
        long calendarId = Long.parseLong(app.getContentResolver()
                .insert(CalendarContract.Calendars.CONTENT_URI, cal).getLastPathSegment());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);

        Activity activity = open(GoogleCalendarFragment.class);
        assertNull(fragment(activity, GoogleCalendarFragment.class).getView());
        ShadowLooper.idleMainLooper();
        // No calendars are listed, even with one owner calendar in the provider.
        assertTrue(app.getCalendarSync().getCalendars().isEmpty());

        PreferencesUtils.putBoolean(app, "gcalendar_export_enable", true);
        // Turns export on and points it at the calendar created above.
        PreferencesUtils.putInt(app, "gcalendar_id", (int) calendarId);
        long project = db.insertProject("Work");
        long time = System.currentTimeMillis() + 3600000L;
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("color", 0);
        // An alarm two hours after the timestamp gets its own calendar event.
        values.put("alarm", time + 7200000L);
        values.put("comment", "");
        values.put("project_id_fk", project);
        long id = app.getCalendarSync().insertWithCalendar(values, "Work");
        ShadowLooper.idleMainLooper();

        Cursor events = calendar(CalendarContract.Events.CONTENT_URI);
        // Cursors are ordered by _id, so the timestamp's event comes before the alarm's event.
        assertEquals(2, events.getCount());
        events.moveToFirst();
        // With an empty comment, the event title is the project name.
        assertEquals("Work", events.getString(events.getColumnIndex("title")));
        assertEquals(calendarId, events.getLong(events.getColumnIndex("calendar_id")));
        assertEquals(time, events.getLong(events.getColumnIndex("dtstart")));
        events.moveToNext();
        assertEquals(app.getString(R.string.reminder_short) + " Work", events.getString(events.getColumnIndex("title")));
        long alarmEvent = events.getLong(events.getColumnIndex("_id"));
        events.close();
        Cursor reminders = calendar(CalendarContract.Reminders.CONTENT_URI);
        reminders.moveToLast();
        assertEquals(alarmEvent, reminders.getLong(reminders.getColumnIndex("event_id")));
        // The separate alarm event reminds one minute ahead, and its id is stored on the row as
        // alarm_event_id.
        assertEquals(1, reminders.getInt(reminders.getColumnIndex("minutes")));
        reminders.close();
        assertEquals(alarmEvent, (long) db.getTime(String.valueOf(id)).getAsLong("alarm_event_id"));

        // Deleting with the calendar needs the row id to find the linked events.
        values.put("_id", id);
        app.getCalendarSync().deleteWithCalendar(values);
        ShadowLooper.idleMainLooper();
        events = calendar(CalendarContract.Events.CONTENT_URI);
        // Both the timestamp event and the alarm event are removed.
        assertEquals(0, events.getCount());
        events.close();
        values.remove("_id");
        // An alarm 30 minutes before the timestamp: 1800000 ms divided by 60000 gives a 30-minute
        // reminder on the single event, and no alarm event is made.
        values.put("alarm", time - 1800000L);
        values.put("comment", "call");
        long second = app.getCalendarSync().insertWithCalendar(values, "Work");
        ShadowLooper.idleMainLooper();
        events = calendar(CalendarContract.Events.CONTENT_URI);
        assertEquals(1, events.getCount());
        events.moveToFirst();
        // A non-empty comment becomes the event title.
        assertEquals("call", events.getString(events.getColumnIndex("title")));
        long event = events.getLong(events.getColumnIndex("_id"));
        events.close();
        reminders = calendar(CalendarContract.Reminders.CONTENT_URI);
        reminders.moveToLast();
        assertEquals(event, reminders.getLong(reminders.getColumnIndex("event_id")));
        assertEquals(30, reminders.getInt(reminders.getColumnIndex("minutes")));
        reminders.close();
        assertEquals(event, (long) db.getTime(String.valueOf(second)).getAsLong("event_id"));
    }

    @Test
    public void publicCallsWithoutCaller() {
        Activity activity = open(SettingsFragment.class);
        // Both checks are expected to report false in the test environment.
        assertFalse(ProviderUtils.isProviderAvailable(app));
        assertFalse(ProviderUtils.isDatabaseVersionMatching(activity));

        NotificationDialog.newInstanceFromResources(activity, R.string.done, R.string.all, 0)
                .show(activity.getFragmentManager(), "n");
        ShadowLooper.idleMainLooper();
        String text = latestDialogText();
        // The dialog shows the texts of both string resources, here in English.
        assertTrue(text.contains("Done") && text.contains("All"));

        long project = db.insertProject("P");
        // Only this timestamp has an alarm, at time 20.
        long alarmed = note(project, 10, 20, "Red fox");
        note(project, 30, 0, "blue");
        note(project, 40, 0, "fox trot");
        assertEquals(1, db.getAlarmTimeById(String.valueOf(alarmed)).size());
        // "Red fox" and "fox trot" match "fox"; "blue" does not.
        assertEquals(2, db.searchTimesByComment("fox").size());
        // With a limit of "1", the newest timestamp, at 40, comes back first.
        assertEquals(40L, (long) db.getTimesForProjectLimited(String.valueOf(project), "1").get(0).getAsLong("time"));
        assertFalse(db.isEmpty());
        ContentValues info = new ContentValues();
        info.put("_key", "k");
        info.put("_value", "v");
        // A raw insert into the info table can be read back by key through getInfo.
        db.insertRow("info", info);
        assertEquals("v", db.getInfo("k", ""));
        // Clearing the times table leaves the project with no timestamps.
        db.deleteTable("times");
        assertTrue(db.getAllTimesForProject(String.valueOf(project)).isEmpty());
    }
}
