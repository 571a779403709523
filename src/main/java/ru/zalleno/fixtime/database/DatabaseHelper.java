/*
 * Defines the SQLite schema for projects, times and a key/value info table, now at version 3. A
 * fresh install runs every CREATE statement in onCreate. An older database is brought forward in
 * onUpgrade by adding columns, so it ends with the same times columns as a new one. The cascade
 * from projects to times takes effect only when foreign keys are enabled on the connection, which
 * DatabaseManager does.
 */
package ru.zalleno.fixtime.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.zalleno.fixtime.AppLog;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "fixtime.db";
	/**
	 * Raising this triggers onUpgrade on existing installs, so each bump needs a matching
	 * oldVersion branch there.
	 */
	public static final int DATABASE_VERSION = 3;

    /**
     * IF NOT EXISTS lets these statements run again without failing on tables already present.
     */
    private static final String createStatements[] = {
            // CREATING TABLES
            "CREATE TABLE IF NOT EXISTS projects (" +
                    "_id " + "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    "project_name " + "TEXT NOT NULL, " +
                    "project_order " + "INTEGER NOT NULL);",
            "CREATE TABLE IF NOT EXISTS times (" +
                    "_id " + "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    "time " + "INTEGER NOT NULL, " +
                    "color " + "INTEGER NOT NULL, " +
                    "alarm " + "INTEGER NOT NULL, " +
                    "comment " + "TEXT NOT NULL, " +
                    "event_id " + "INTEGER NOT NULL DEFAULT -1, " +
                    "alarm_event_id " + "INTEGER NOT NULL DEFAULT -1, " +
                    "project_id_fk " + "INTEGER NOT NULL REFERENCES projects(_id) ON DELETE CASCADE);",
            "CREATE TABLE IF NOT EXISTS info (" +
                    "_key " + "TEXT NOT NULL, " +
                    "_value  " + "TEXT NOT NULL);"};

    public DatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private void createTables(final SQLiteDatabase db) {
        for (final String ddlStatement : createStatements) {
            db.execSQL(ddlStatement);
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        AppLog.warn("Create Database");
        createTables(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVer) {
        AppLog.error("onUpgrade");
        // The checks are cumulative: a version-1 database runs both blocks, while a version-2
        // database runs only the second.
        if (oldVersion < 2) {
            // SQLite requires a non-null default when adding a NOT NULL column, which also fills
            // existing rows (0 means no color or no alarm).
            db.execSQL("ALTER TABLE times ADD COLUMN color INTEGER NOT NULL DEFAULT 0;");
            db.execSQL("ALTER TABLE times ADD COLUMN alarm INTEGER NOT NULL DEFAULT 0;");
        }
        if (oldVersion < 3) {
            // -1 matches the create-time default and marks rows never exported to a calendar.
            db.execSQL("ALTER TABLE times ADD COLUMN event_id INTEGER NOT NULL DEFAULT -1;");
            db.execSQL("ALTER TABLE times ADD COLUMN alarm_event_id INTEGER NOT NULL DEFAULT -1;");
        }
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVer, final int newVer) {
        // downgrades leave the schema as it is
    }
}
