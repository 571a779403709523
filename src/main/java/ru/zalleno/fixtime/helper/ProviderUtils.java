/*
 * Queries the app's own content provider to tell whether it is reachable, holds projects, and
 * reports the same database version as the local database manager. Both methods open a cursor,
 * read what they need and close it before returning.
 */
package ru.zalleno.fixtime.helper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import ru.zalleno.fixtime.App;
import ru.zalleno.fixtime.AppLog;
import ru.zalleno.fixtime.database.DatabaseContentProvider;

public class ProviderUtils {

  public static boolean isDatabaseVersionMatching(Activity activity) {
    // Local database version
    App app = (App) activity.getApplication();
    int thisDbVersion = app.getDatabaseManager().getDatabaseVersion();

    // Get database info from the content provider
    Cursor infoCursor = activity
      .getContentResolver()
      .query(DatabaseContentProvider.infoUri, null, null, null, null);

    // -1 stands for no version found, from a null or empty cursor or no "db_version" row, so the
    // result is then false unless the local version is also -1.
    int remoteDbVersion = -1;
    if(infoCursor != null && infoCursor.getCount() != 0) {
      // Scans key/value rows and stops at the first whose _key is "db_version", taking its _value
      // as the version.
      for(infoCursor.moveToFirst(); !infoCursor.isAfterLast(); infoCursor.moveToNext()) {
        ContentValues values = new ContentValues(infoCursor.getColumnCount());
        DatabaseUtils.cursorRowToContentValues(infoCursor, values);
        if(values.getAsString("_key").compareTo("db_version")   == 0) {
          remoteDbVersion = values.getAsInteger("_value");
          break;
        }
      }
    }

    if(infoCursor != null) {
      infoCursor.close();
    }

    AppLog.error("remoteDBVersion: " + remoteDbVersion + ", thisDBVersion:" + thisDbVersion);
    return remoteDbVersion == thisDbVersion;
  }

  public static boolean isProviderAvailable(Context context) {
    Cursor cursor = context
      .getContentResolver()
      .query(DatabaseContentProvider.projectsUri, null, null, null, null);
    if(cursor == null) {
      AppLog.error("ContentProvider is not available (Null Cursor)");
      return false;
    }
    // An empty provider is treated the same as an unavailable one.
    if(cursor.getCount() == 0) {
      AppLog.error("ContentProvider is empty (Empty Cursor)");
      cursor.close();
      return false;
    }
    cursor.close();
    return true;
  }

}
