/*
 * Read-only ContentProvider that exposes the projects, times and info tables by URI path. query
 * maps the path to a table through uriMatcher and returns every row of that table from its own
 * DatabaseHelper. Unknown URIs get a null cursor. insert, update, delete and getType do nothing,
 * returning null or 0.
 */
package ru.zalleno.fixtime.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import ru.zalleno.fixtime.AppLog;

public class DatabaseContentProvider extends ContentProvider {
    public static final Uri projectsUri = Uri.parse("content://ru.zalleno.fixtime.pro/projects");
    public static final Uri timesUri = Uri.parse("content://ru.zalleno.fixtime.pro/times");
    public static final Uri infoUri = Uri.parse("content://ru.zalleno.fixtime.pro/info");

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // The matcher is registered under the ".free" authority while the public Uri constants use
        // ".pro", so a query built from those constants matches only if its authority equals
        // "ru.zalleno.fixtime.free".
        uriMatcher.addURI("ru.zalleno.fixtime.free", "projects", 1);
        uriMatcher.addURI("ru.zalleno.fixtime.free", "times", 2);
        uriMatcher.addURI("ru.zalleno.fixtime.free", "info", 3);
    }

    private DatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        AppLog.error("ContentProvider onCreate()");
        // A separate helper instance from the one DatabaseManager uses, opened lazily on the first
        // query.
        databaseHelper = new DatabaseHelper(getContext());

        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        String table = null;
        // Codes 1 to 3 match the registrations in the static block.
        switch (uriMatcher.match(uri)) {
            case 1:
                AppLog.error("projects URI query was received by ContentProvider");
                table = "projects";
                break;
            case 2:
                AppLog.error("times URI query was received by ContentProvider");
                table = "times";
                break;
            case 3:
                AppLog.error("info URI query was received by ContentProvider");
                table = "info";
                break;
            default:
                AppLog.error("Unknown URI: " + uri);
                return cursor;
        }

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // Projection, selection, arguments and sortOrder are not passed on, so callers always get
        // all columns and rows in unspecified order.
        cursor = db.query(table, null, null, null, null, null, null);

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }


}
