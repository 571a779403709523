/*
 * Checks and requests the calendar read/write and external storage runtime permissions through the
 * support library. The request methods only start the system prompt; the outcome arrives in the
 * activity's permission result callback tagged with the given code.
 */
package ru.zalleno.fixtime.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public abstract class PermissionUtils {

  public static void requestAllPermissions(Activity activity, int code) {
    // If any one of the three is missing, all three are requested together; when all are granted
    // no prompt is shown.
    if(!hasWriteCalendar(activity) || !hasReadCalendar(activity) || !hasStoragePermission(activity)) {
      String[] permissions = new String[] {
          Manifest.permission.READ_CALENDAR,
          Manifest.permission.WRITE_CALENDAR,
          Manifest.permission.WRITE_EXTERNAL_STORAGE
      };
      ActivityCompat.requestPermissions(activity, permissions, code);
    }
  }

  public static boolean hasWriteCalendar(Context context) {
    // True only for PERMISSION_GRANTED; the has* methods share this check and differ only in the
    // permission.
    return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
  }

  public static void requestCalendarPermissions(Activity activity, int code) {
    String[] permissions = new String[] {
      Manifest.permission.READ_CALENDAR,
      Manifest.permission.WRITE_CALENDAR
    };
    ActivityCompat.requestPermissions(activity, permissions, code);
  }

  public static boolean hasReadCalendar(Context context) {
    return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
  }

  public static void requestStoragePermission(Activity activity, int code) {
    ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, code);
  }

  public static boolean hasStoragePermission(Context context) {
    return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
  }

}
