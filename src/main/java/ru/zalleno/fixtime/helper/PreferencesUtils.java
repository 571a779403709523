/*
 * Reads and writes single values in the app's default shared preferences, with fixed keys and
 * defaults for a few settings. Each call looks the preferences up again, and each put commits at
 * once.
 */
package ru.zalleno.fixtime.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesUtils {

  public static int getInt(Context context, String key, int defaultValue) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    return preferences.getInt(key, defaultValue);
  }

  public static String getString(Context context, String key, String defaultValue) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    return preferences.getString(key, defaultValue);
  }

  public static boolean isAutoBackupEnabled(Context context) {
    // Off unless the "aut_backup" key holds true.
    return getBoolean(context, "aut_backup", false);
  }

  public static boolean getBoolean(Context context, String key, boolean defaultValue) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    return preferences.getBoolean(key, defaultValue);
  }

  public static int getSavingMode(Context context) {
    // 0 when the "saving_mode" key was never stored.
    return getInt(context, "saving_mode", 0);
  }

  public static void putInt(Context context, String key, int value) {
    // commit writes synchronously and blocks until done; its boolean result is dropped here, as in
    // the other put methods.
    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
  }

  public static void putString(Context context, String key, String value) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
  }

  public static void putBoolean(Context context, String key, boolean value) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
  }

}
