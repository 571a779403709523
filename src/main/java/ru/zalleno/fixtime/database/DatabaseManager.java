/*
 * Owns one writable SQLiteDatabase and wraps the app's reads and writes on projects, times and
 * info. The constructor opens the database through DatabaseHelper, which creates or upgrades it,
 * enables foreign keys and records the schema version in info. Most mutating methods then call
 * requestBackup, which copies the database file when auto backup or debug is on, and
 * notifyBackupChanged, which tells Android backup the data changed. Reads turn cursors into
 * ContentValues through the static helpers at the end. Those helpers close every cursor they
 * receive, so callers never close them.
 */
package ru.zalleno.fixtime.database;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;

import ru.zalleno.fixtime.AppLog;
import ru.zalleno.fixtime.fragments.ProjectsFragment;
import ru.zalleno.fixtime.helper.PreferencesUtils;

public class DatabaseManager {
    private Context context;
    private SQLiteDatabase database;
    private DatabaseHelper helper;
    private BackupManager backupManager;
    /**
     * The backup agent synchronizes on this object during backup and restore.
     */
    public static final Object LOCK = new Object();

    public DatabaseManager(Context context) {
        this.context = context;
        helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();
        // SQLite turns foreign keys off by default per connection; without this, deleting a
        // project would leave its times behind.
        database.execSQL("PRAGMA foreign_keys=ON");
        backupManager = new BackupManager(context);
        // putInfo also calls requestBackup, so creating a manager may start a file backup when
        // auto backup is enabled.
        putInfo("db_version", String.valueOf(DatabaseHelper.DATABASE_VERSION));
    }

    private void notifyBackupChanged() {
            backupManager.dataChanged();
    }

    private void requestBackup() {
        // Debug builds back up on every write regardless of the preference; each call starts a new
        // task.
        if (AppLog.DEBUG || PreferencesUtils.isAutoBackupEnabled(context)) {
            new DatabaseBackupTask(context).execute(new BackupResult.BackupMode[]{BackupResult.BackupMode.BACKUP});
        }
    }

    public long insertTime(ContentValues values) {
        long id = -1;
            // SQLiteDatabase.insert returns -1 on failure, which is passed through to the caller.
            id = database.insert("times", null, values);
            requestBackup();
            notifyBackupChanged();

        return id;
    }

    public long insertProject(String projectName) {
        long id = -1;
        // COALESCE turns the empty-table NULL into 0, so the first project gets order 1; if the
        // highest order is 4, the new project gets 5.
        Cursor cursor = database.query("projects", new String[]{"COALESCE(MAX(project_order), 0) as project_order"},
                null, null, null, null, null);
        ContentValues values = cursorToValues(cursor);
        Integer maxProjectOrder = values.getAsInteger("project_order");
        values = new ContentValues(2);
        values.put("project_name", projectName);
        values.put("project_order", ++maxProjectOrder);
            notifyBackupChanged();
            id = database.insert("projects", null, values);

        return id;
    }

    public String getInfo(String key, Object defaultValue) {
        String returnValue = null;
        Cursor cursor = database.query("info", null, "_key = ?", new String[]{key}, null, null, null, null);

        if (moveToFirstRow(cursor)) {
            ContentValues values = cursorToValues(cursor);
            returnValue = values.getAsString("_value");
        }

        closeCursor(cursor);

        // defaultValue is used only when the key is missing, and must then be non-null.
        return (returnValue == null) ? defaultValue.toString() : returnValue;
    }

    public ArrayList<ContentValues> getProjects() {
        return cursorToList(database.query("projects", null, null, null, null, null, "project_order ASC"));
    }

    public void deleteTime(int id) {
            database.delete("times", "_id = " + id, null);
            requestBackup();
            notifyBackupChanged();
    }

    public void updateTime(String id, ContentValues values) {
            database.update("times", values, "_id = ?", new String[]{id});
            requestBackup();
            notifyBackupChanged();
    }

    public void renameProject(String id, String name) {
            ContentValues values = new ContentValues(1);
            values.put("project_name", name);
            database.update("projects", values, "_id = ?", new String[]{id});
            requestBackup();
            notifyBackupChanged();
    }

    public long countProjects() {
        return DatabaseUtils.queryNumEntries(database, "projects");
    }

    public ContentValues getProject(String id) {
        Cursor cursor = database.query("projects", null, "_id = ?", new String[]{id}, null, null, null, null);

        return cursorToValues(cursor);
    }

    public void insertRow(String tableName, ContentValues values) {
            database.insert(tableName, null, values);
            notifyBackupChanged();
    }

    public void updateProjectOrder(String id, String newOrder) {
            ContentValues values = new ContentValues(1);
            // The text order goes into an INTEGER column, where SQLite stores numeric text as an
            // integer.
            values.put("project_order", newOrder);
            database.update("projects", values, "_id = ?", new String[]{id});
            requestBackup();
            notifyBackupChanged();
    }

    public ArrayList<ContentValues> getAlarmTimes() {
        // Entries with alarm 0 have no alarm and are excluded.
        return cursorToList(database.query("times", null, "alarm > ?", new String[]{"0"}, null, null, null, null));
    }

    public ArrayList<ContentValues> getTimesForProjectLimited(String projectId, String limit) {
        return cursorToList(database.query("times", null, "project_id_fk = ?",
                new String[]{projectId}, null, null, "time DESC", limit));
    }

    public ProjectsFragment.TimeDifference getProjectStats(String projectId) {
        // Future entries are those whose time is later than now in epoch milliseconds.
        String currentTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
        long total = DatabaseUtils.queryNumEntries(database, "times", "project_id_fk = ?",
                new String[]{projectId});
        long future = DatabaseUtils.queryNumEntries(database, "times", "project_id_fk = ? AND time > ?",
                new String[]{projectId, currentTime});

        return new ProjectsFragment.TimeDifference(total, future);
    }

    public int getDatabaseVersion() {
        return database.getVersion();
    }

    public ArrayList<ContentValues> searchTimes(String projectId, String searchRequest) {
        // % and _ inside searchRequest act as LIKE wildcards. SQLite's LIKE ignores case only for
        // ASCII letters.
        Cursor cursor = database.query("times", null, "project_id_fk = ? AND comment LIKE ?",
                new String[]{projectId, "%" + searchRequest + "%"}, null, null, "time DESC", null);

        return cursorToList(cursor);
    }

    public void deleteProject(String id) {
            // The project's times are removed by the cascade, because foreign keys are enabled in
            // the constructor.
            database.delete("projects", "_id = ?", new String[]{id});
            notifyBackupChanged();
    }

    public void clearAlarm(String id) {
            ContentValues values = new ContentValues(1);
            // Zero is the no-alarm value, so the row drops out of getAlarmTimes and
            // getAlarmTimeById.
            values.put("alarm", 0);
            database.update("times", values, "_id = ?", new String[]{id});
            notifyBackupChanged();
    }

    public void putInfo(String key, String value) {
            ContentValues values = new ContentValues(2);
            values.put("_value", value);
            // An update that matches no row falls through to an insert. If putInfo("x","1") runs
            // on an empty table it inserts, and a second call updates that row.
            int update = database.update("info", values, "_key = ?", new String[]{key});
            if (update == 0) {
                values.put("_key", key);
                database.insert("info", null, values);
            }
            requestBackup();
            notifyBackupChanged();
    }

    public boolean isEmpty() {
        return DatabaseUtils.queryNumEntries(database, "projects") == 0L;
    }

    /**
     * Returns empty values when no row matches, which deleteWithCalendar checks by size.
     */
    public ContentValues getTime(String id) {
        Cursor cursor = database.query("times", null, "_id = ?", new String[]{id}, null, null, null, null);

        return cursorToValues(cursor);
    }

    public void close() {
        helper.close();
    }

    public ArrayList<ContentValues> getAllTimesForProject(String projectId) {
        // A null limit means no LIMIT clause, so every row of the project comes back newest first.
        return getTimesForProjectLimited(projectId, null);
    }

    public ArrayList<ContentValues> getAlarmTimeById(String id) {
        return cursorToList(database.query("times", null, "alarm > ? AND _id = ?", new String[]{"0", id}, null, null, null, null));
    }

    public ArrayList<ContentValues> searchTimesByComment(String searchRequest) {
        return cursorToList(database.query("times", null, "comment LIKE ?",
                new String[]{"%" + searchRequest + "%"}, null, null, null, null));
    }

    public long getAlarmValue(String id) {
        Cursor cursor = database.query("times", null, "_id = ?", new String[]{id}, null, null, null, null);
        // Stays 0, the no-alarm value, when the id has no row.
        long alarm = 0;

        if (moveToFirstRow(cursor)) {
            alarm = cursor.getLong(cursor.getColumnIndex("alarm"));
        }
        closeCursor(cursor);

        return alarm;
    }

    /**
     * Removes every row without requesting a backup or signalling a change.
     */
    public void deleteTable(String tableName) {
            database.delete(tableName, null, null);
    }

    /**
     * A null or empty cursor gives an empty list. Row order follows the query's ordering.
     */
    public static ArrayList<ContentValues> cursorToList(Cursor cursor) {
        ArrayList<ContentValues> list = new ArrayList<ContentValues>();

        if (moveToFirstRow(cursor)) {
            while (cursor.isAfterLast() == false) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                list.add(values);
                cursor.moveToNext();
            }
        }
        closeCursor(cursor);

        return list;
    }

    /**
     * Only the first row is copied. No row gives empty values.
     */
    public static ContentValues cursorToValues(Cursor cursor) {
        ContentValues values = new ContentValues();
        if (moveToFirstRow(cursor)) {
            DatabaseUtils.cursorRowToContentValues(cursor, values);
        }
        closeCursor(cursor);

        return values;
    }

    /**
     * Closes an empty cursor before returning false, so callers must not use the cursor after a
     * false result.
     */
    public static boolean moveToFirstRow(Cursor cursor) {
        boolean result = false;

        if (isCursorEmpty(cursor)) {
            closeCursor(cursor);
        }
        else {
            result = cursor.moveToFirst();
        }

        return result;
    }

    /**
     * A null cursor counts as empty.
     */
    public static boolean isCursorEmpty(Cursor cursor) {
        return cursor == null || cursor.getCount() == 0;
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
