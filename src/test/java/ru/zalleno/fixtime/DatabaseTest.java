/*
 * Robolectric tests that drive the app's DatabaseManager through its public calls and check what
 * it returns, with one raw read-only SQLite query to count rows in the info table. The first test
 * covers project ordering, spent and remaining counts, newest-first listing, search, info upserts
 * and deletion that takes a project's notes with it. The second test writes an older schema into
 * the database file by hand and then opens a new DatabaseManager on it so the upgrade runs. The
 * manager is shared through App, so openOld must close it before it deletes and rewrites the file.
 */
package ru.zalleno.fixtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import ru.zalleno.fixtime.database.DatabaseManager;
import ru.zalleno.fixtime.fragments.ProjectsFragment;

/** The database rules that timelines, notes, export, backup and calendar export rest on: DatabaseManager's queries, DatabaseHelper's upgrade. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Robolectric's application for the running test; its DatabaseManager is the object under
     * test.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    /**
     * Inserts one note with colour and alarm set to 0 and returns the id that insertTime gives
     * back.
     */
    private static long note(DatabaseManager db, long project, long time, String comment) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("color", 0);
        values.put("alarm", 0);
        values.put("comment", comment);
        values.put("project_id_fk", project);
        return db.insertTime(values);
    }

    /**
     * Joins one column's values with single spaces, and trim drops the trailing one, so rows A, B,
     * C give "A B C" and an empty list gives "".
     */
    private static String names(ArrayList<ContentValues> rows, String column) {
        StringBuilder names = new StringBuilder();
        for (ContentValues row : rows) {
            names.append(row.getAsString(column)).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void orderStatsSearchUpsertAndCascade() {
        DatabaseManager db = app.getDatabaseManager();
        // Orders are handed out in insertion order: A gets 1, B gets 2, C gets 3.
        long a = db.insertProject("A");
        long b = db.insertProject("B");
        long c = db.insertProject("C");
        assertEquals("A B C", names(db.getProjects(), "project_name"));
        assertEquals("1 2 3", names(db.getProjects(), "project_order"));
        // With A at order 4, it sorts after C at 3, so the order becomes B C A.
        db.updateProjectOrder(String.valueOf(a), "4");
        assertEquals("B C A", names(db.getProjects(), "project_name"));
        // D gets 5, which is the highest order plus one (4 + 1), not the project count plus one (3
        // + 1).
        assertEquals(5L, (long) db.getProject(String.valueOf(db.insertProject("D"))).getAsLong("project_order"));

        long now = System.currentTimeMillis();
        // One note a minute in the past and two in the future, so B's stats read spent 1 and
        // remaining 2; the note in C is not counted.
        note(db, b, now - 60000, "old 50%");
        note(db, b, now + 3600000, "future plan");
        note(db, b, now + 7200000, "Plan B");
        note(db, c, now, "plan elsewhere");
        ProjectsFragment.TimeDifference stats = db.getProjectStats(String.valueOf(b));
        assertEquals("1", stats.getSpentText());
        assertEquals("2", stats.getRemainingText());
        // The newest note comes first: +2 h "Plan B", +1 h "future plan", −1 min "old 50%".
        assertEquals("Plan B future plan old 50%", names(db.getAllTimesForProject(String.valueOf(b)), "comment"));
        // "plan" matches "Plan B" and "future plan" regardless of case, but not C's "plan
        // elsewhere".
        assertEquals(2, db.searchTimes(String.valueOf(b), "plan").size());
        assertEquals("old 50%", names(db.searchTimes(String.valueOf(b), "50%"), "comment"));

        assertEquals("none", db.getInfo("key", "none"));
        db.putInfo("key", "one");
        db.putInfo("key", "two");
        assertEquals("two", db.getInfo("key", "none"));
        // Opens the same fixtime.db file read-only so the info rows can be counted directly,
        // outside DatabaseManager.
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(app.getDatabasePath("fixtime.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // One row for the key after two puts, so putInfo replaces the value and does not add a
        // second row.
        assertEquals(1, DatabaseUtils.queryNumEntries(raw, "info", "_key = ?", new String[]{"key"}));
        raw.close();

        // Deleting B removes its notes; C's single note stays.
        db.deleteProject(String.valueOf(b));
        assertTrue(db.getAllTimesForProject(String.valueOf(b)).isEmpty());
        assertEquals(1, db.getAllTimesForProject(String.valueOf(c)).size());
    }

    /**
     * Closes the shared manager, deletes the file, and creates the three tables of an older schema
     * with one project and one note. It then sets the schema version and returns a new
     * DatabaseManager, which sees the old version and upgrades the file. timesColumns must end in
     * ", " because it is placed directly before the comment column.
     */
    private DatabaseManager openOld(int version, String timesColumns) {
        app.getDatabaseManager().close();
        File file = app.getDatabasePath("fixtime.db");
        app.deleteDatabase("fixtime.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE projects (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + "project_name TEXT NOT NULL, project_order INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE times (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, "
                + timesColumns + "comment TEXT NOT NULL, "
                + "project_id_fk INTEGER NOT NULL REFERENCES projects(_id) ON DELETE CASCADE)");
        old.execSQL("CREATE TABLE info (_key TEXT NOT NULL, _value TEXT NOT NULL)");
        old.execSQL("INSERT INTO projects (project_name, project_order) VALUES ('Old', 1)");
        // Dropping the type leaves only column names: for version 2, "color INTEGER NOT NULL,
        // alarm INTEGER NOT NULL, " becomes "color, alarm, " and is paired with "7, 200, ". For
        // version 1, both parts are empty.
        old.execSQL("INSERT INTO times (time, " + timesColumns.replace(" INTEGER NOT NULL", "")
                + "comment, project_id_fk) VALUES (100, " + (version == 1 ? "" : "7, 200, ") + "'kept', 1)");
        // setVersion writes SQLite's user_version, which the opening helper compares with its own
        // version to decide whether to upgrade.
        old.setVersion(version);
        old.close();
        return new DatabaseManager(app);
    }

    @Test
    public void upgradeFromVersionsOneAndTwo() {
        // From version 1, the note gains colour and alarm 0 and both event ids −1, and the file
        // ends at version 3.
        DatabaseManager db = openOld(1, "");
        ContentValues row = db.getAllTimesForProject("1").get(0);
        assertEquals("kept", row.getAsString("comment"));
        assertEquals(0, (int) row.getAsInteger("color"));
        assertEquals(0, (int) row.getAsInteger("alarm"));
        assertEquals(-1, (int) row.getAsInteger("event_id"));
        assertEquals(-1, (int) row.getAsInteger("alarm_event_id"));
        assertEquals(3, db.getDatabaseVersion());
        db.close();

        // From version 2, the existing colour 7 and alarm 200 survive and only the event id
        // columns are added.
        db = openOld(2, "color INTEGER NOT NULL, alarm INTEGER NOT NULL, ");
        row = db.getAllTimesForProject("1").get(0);
        assertEquals(7, (int) row.getAsInteger("color"));
        assertEquals(200, (int) row.getAsInteger("alarm"));
        assertEquals(-1, (int) row.getAsInteger("alarm_event_id"));
        assertEquals("3", db.getInfo("db_version", ""));
        // The upgraded times table still cascades deletes from projects.
        db.deleteProject("1");
        assertTrue(db.getAllTimesForProject("1").isEmpty());
        db.close();
    }
}
