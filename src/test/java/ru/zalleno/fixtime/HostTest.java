/*
 * Robolectric tests of the parts that Android calls from outside the screens: the backup agent's
 * helper keys and database path, the content provider's table URIs, and the notification service.
 * The notification test follows the tap path through StartActivity into TimesListActivity. Further
 * tests check back handling while a TaskQueue head is active and HistoryCache's size cap. Before
 * each test, setUp registers Robolectric's calendar provider under com.android.calendar and takes
 * the database manager and context from App's singleton.
 */
package ru.zalleno.fixtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import com.android.providers.calendar.CalendarProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import ru.zalleno.fixtime.activities.CustomFragmentLoaderActivity;
import ru.zalleno.fixtime.activities.StartActivity;
import ru.zalleno.fixtime.activities.TimesListActivity;
import ru.zalleno.fixtime.adapter.SeparatorItem;
import ru.zalleno.fixtime.alarm.NotificationService;
import ru.zalleno.fixtime.custom.HistoryCache;
import ru.zalleno.fixtime.database.DatabaseBackupAgent;
import ru.zalleno.fixtime.database.DatabaseManager;
import ru.zalleno.fixtime.dialogs.FullInfoDialog;
import ru.zalleno.fixtime.fragments.AboutFragment;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.TaskQueue;
import ru.zalleno.fixtime.ui.RowRenderer;
import ru.zalleno.fixtime.ui.Selectable;

/**
 * Host-called parts (backup agent, content provider, notification service) and the TaskQueue and
 * HistoryCache rules.
 */
@RunWith(RobolectricTestRunner.class)
public class HostTest {

    /**
     * Set in setUp from App's singleton before each test.
     */
    DatabaseManager db;
    Context context;

    @Before
    public void setUp() {
        // Makes queries to the com.android.calendar authority reach a provider during the test.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        db = App.getInstance().getDatabaseManager();
        context = App.getInstance();
    }

    @Test
    public void backupAgentCoversTheDatabaseFile() throws Exception {
        // The manifest must name this agent, or the system never calls it.
        assertEquals(DatabaseBackupAgent.class.getName(), context.getApplicationInfo().backupAgentName);
        DatabaseBackupAgent agent = Robolectric.buildBackupAgent(DatabaseBackupAgent.class).create().get();
        // The database path equals fixtime.db inside the agent's files directory, so a file name
        // relative to that directory reaches the database.
        assertEquals(context.getDatabasePath("fixtime.db"), new File(agent.getFilesDir(), "fixtime.db"));
        // The file already exists because setUp opened the database manager.
        assertTrue(new File(agent.getFilesDir(), "fixtime.db").exists());

        // One temporary file serves as both the new state of the backup and the old state of the
        // restore.
        File state = File.createTempFile("state", null);
        // The old state is null, as on a first backup.
        agent.onBackup(null, BackupDataOutputFactory.newInstance(),
                ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_READ_WRITE));
        // Clears the logs so the loop below sees only what the restore logged.
        ShadowLog.clear();
        // Entity keys are a helper prefix, a colon, then the file or group name. Both prefixes
        // must match helpers the agent registered.
        agent.onRestore(BackupDataInputBuilder.newBuilder()
                        .addEntity(BackupDataEntity.create("database_backup:fixtime.db", "x"))
                        .addEntity(BackupDataEntity.create("prefs_backup:" + context.getPackageName() + "_preferences", "x"))
                        .build(), 1,
                ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_READ_WRITE));
        // None of the restore's log lines may report a missing helper for either key.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("Couldn't find helper"));
        }
        // The settings helper names the file of the default preferences, where the settings are.
        Object prefs = ((java.util.Map<?, ?>) ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers")).get("prefs_backup");
        // The first preference group the helper backs up must be the default preferences file.
        assertEquals(PreferenceManager.getDefaultSharedPreferencesName(context),
                ((String[]) ReflectionHelpers.getField(prefs, "mPrefGroups"))[0]);
    }

    @Test
    public void contentProviderServesWholeTables() {
        long id = db.insertProject("Shared");
        // Gives projects and times at least one row each.
        TimelinesTest.note(db, id, 1000L);
        ContentResolver resolver = context.getContentResolver();
        String[] tables = {"projects", "times", "info"};
        for (String table : tables) {
            // Each table name under the app's authority returns a cursor with at least one row.
            Cursor cursor = resolver.query(Uri.parse("content://ru.zalleno.fixtime.free/" + table), null, null, null, null);
            assertTrue(table, cursor.getCount() >= 1);
            cursor.close();
        }
        Cursor cursor = resolver.query(Uri.parse("content://ru.zalleno.fixtime.free/projects"), null, null, null, null);
        cursor.moveToFirst();
        assertEquals("Shared", cursor.getString(cursor.getColumnIndex("project_name")));
        cursor.close();
        // An unknown table name returns null rather than a cursor.
        assertNull(resolver.query(Uri.parse("content://ru.zalleno.fixtime.free/other"), null, null, null, null));
    }

    @Test
    public void notificationOpensTimelineAndNoteDetailsOnce() throws Exception {
        long projectId = db.insertProject("Trip");
        TimelinesTest.note(db, projectId, 1000L);
        // A note whose alarm is set, so the service has something to announce.
        ContentValues values = new ContentValues();
        values.put("comment", "Call home");
        values.put("time", 5000L);
        values.put("color", 0);
        values.put("alarm", 5000L);
        values.put("project_id_fk", projectId);
        long timeId = db.insertTime(values);
        // The same values saved again under a second timeline, so two notes share comment and
        // alarm but differ in id and project.
        values.put("project_id_fk", db.insertProject("Home"));
        long otherId = db.insertTime(values);

        // Id 999 matches no note, so no notification is posted.
        Robolectric.buildIntentService(NotificationService.class,
                new Intent().putExtra("timestamp_id", "999")).create().handleIntent();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
        for (long id : new long[]{timeId, otherId}) {
            Robolectric.buildIntentService(NotificationService.class,
                    new Intent().putExtra("timestamp_id", String.valueOf(id))).create().handleIntent();
        }
        // Each notification is posted under its note's id cast to int.
        Notification notification = shadowOf(manager).getNotification((int) timeId);
        assertEquals("Call home", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // After notifying, the note's alarm is cleared to 0.
        assertEquals(0, db.getAlarmValue(String.valueOf(timeId)));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
        // StartActivity forwards the tap after the main looper runs for 200 ms. The forwarded
        // intent's extras carry the project id as _id and the note id as time_id.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, tap).setup();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        ContentValues extras = open.getParcelableExtra("extras");
        assertEquals(String.valueOf(projectId), extras.getAsString("_id"));
        assertEquals(String.valueOf(timeId), extras.getAsString("time_id"));

        // Delivering the same intent again starts nothing, so a tap is acted on only once.
        controller.newIntent(tap);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // The forwarded intent opens the timeline and then the note's details dialog. waitUntil
        // polls until that dialog's fragment exists.
        final Activity times = Robolectric.buildActivity(TimesListActivity.class, open).setup().get();
        TimelinesTest.waitUntil(() -> times.getFragmentManager()
                .findFragmentByTag(FullInfoDialog.class.getSimpleName()) != null);
        // Measured from the note's own row, as a tap on it: the older note is 4 s before.
        android.app.DialogFragment details = (android.app.DialogFragment) times.getFragmentManager()
                .findFragmentByTag(FullInfoDialog.class.getSimpleName());
        android.widget.TextView previous = details.getDialog().findViewById(R.id.previousIntervalTextView);
        // 5000 − 1000 = 4000 ms between the two notes of Trip.
        assertEquals("Previous 4s", previous.getText().toString());
    }

    @Test
    public void backIsIgnoredWhileQueueHeadIsActive() {
        // An array, so the lambda can read a value the test changes later.
        final boolean[] active = {true};
        Selectable head = () -> active[0];
        Intent intent = new Intent(context, CustomFragmentLoaderActivity.class).putExtra("fragment", AboutFragment.class);
        Activity about = Robolectric.buildActivity(CustomFragmentLoaderActivity.class, intent).setup().get();
        StartActivity start = TimelinesTest.start();
        // TaskQueue is a singleton shared with later tests, so the finally block must take the
        // head off again.
        TaskQueue.getInstance().push(head);
        try {
            int shown = ShadowDialog.getShownDialogs().size();
            // While the head reports active, back neither finishes AboutFragment's host nor shows
            // a new dialog from StartActivity.
            about.onBackPressed();
            start.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertFalse(about.isFinishing());
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
            // Once the head is inactive, back finishes the activity as usual.
            active[0] = false;
            about.onBackPressed();
            assertTrue(about.isFinishing());
        } finally {
            TaskQueue.getInstance().remove(head);
        }
    }

    @Test
    public void historyCacheKeepsTwelveInTheSameList() {
        ArrayList<RowRenderer> rows = new ArrayList<>();
        ArrayList<RowRenderer> small = new ArrayList<>();
        // Thirteen rows, one more than the cap.
        for (int i = 0; i < 13; i++) {
            rows.add(new SeparatorItem(new ContentValues(), 0));
        }
        small.add(rows.get(5));
        // The list is fetched before the replace, to show that replaceList refills this same
        // object.
        ArrayList<RowRenderer> cached = HistoryCache.getInstance().getList("limit");
        HistoryCache.getInstance().replaceList("limit", rows);
        assertSame(cached, HistoryCache.getInstance().getList("limit"));
        // Only the first twelve of the thirteen rows are kept.
        assertEquals(rows.subList(0, 12), cached);
        // Replacing with a one-row list shrinks the cached list to that row.
        HistoryCache.getInstance().replaceList("limit", small);
        assertEquals(small, cached);
    }
}
