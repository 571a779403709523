// Stand-in for the device's calendar provider (content authority "com.android.calendar",
// CalendarContract). Keeps calendars, events and reminders in an in-memory SQLite database and
// answers queries, inserts, updates and deletes on content://com.android.calendar/<table>[/<id>].
// Registered as a device would have it, e.g. in tests:
// Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;

/**
 * Unlike the device's calendar provider, this stub has only three tables with a handful of columns
 * each, and no instances, attendees or other tables.
 */
public class CalendarProvider extends ContentProvider {

    private static final String[] TABLES = { "calendars", "events", "reminders" };
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int t = 0; t < TABLES.length; t++) {
            MATCHER.addURI(CalendarContract.AUTHORITY, TABLES[t], t * 2);
            MATCHER.addURI(CalendarContract.AUTHORITY, TABLES[t] + "/#", t * 2 + 1);
        }
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null database name gives an in-memory SQLite database, so all rows are lost with the
        // provider, whereas the device keeps calendar data on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " account_name TEXT, calendar_displayName TEXT,"
                        + " calendar_access_level INTEGER)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " calendar_id INTEGER, dtstart INTEGER, dtend INTEGER, title TEXT,"
                        + " description TEXT, eventTimezone TEXT, hasAlarm INTEGER)");
                db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " event_id INTEGER, minutes INTEGER, method INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    // For a /<id> Uri the selection is narrowed to that row; the id goes in as a parameter.
    private static String selection(Uri uri, String selection) {
        if (match(uri) % 2 == 0) {
            return selection;
        }
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (match(uri) % 2 == 0) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 0, n);
        }
        args[n] = String.valueOf(ContentUris.parseId(uri));
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return helper.getReadableDatabase().query(TABLES[match(uri) / 2], projection,
                selection(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        if (code % 2 == 1) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        // Rows go in as given, with no checks, unlike the device provider, which rejects events
        // lacking required fields such as a start time or eventTimezone.
        long id = helper.getWritableDatabase().insert(TABLES[code / 2], null, values);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLES[match(uri) / 2], values,
                selection(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLES[match(uri) / 2],
                selection(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // This stub always returns null here, while the device provider reports a MIME type for
        // each calendar Uri.
        return null;
    }
}
