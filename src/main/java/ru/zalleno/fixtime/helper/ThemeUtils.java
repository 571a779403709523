/*
 * Picks the activity theme from the stored "theme" preference index and records it in
 * currentTheme; setThemeIndex only stores a new index, which takes effect the next time applyTheme
 * runs.
 */
package ru.zalleno.fixtime.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

import ru.zalleno.fixtime.free.R;

public class ThemeUtils {

  public static int currentTheme = 0;

  public static int applyTheme(Activity activity) {
    currentTheme = getThemeIndex(activity);
    // Indexes 0 to 5 map to the six styles; any other index leaves the activity's theme as it was
    // but is still stored and returned.
    switch(currentTheme) {
      case 0:
        activity.setTheme(R.style.AppMainTheme);
        break;
      case 1:
        activity.setTheme(R.style.AppSanMarinoTheme);
        break;
      case 2:
        activity.setTheme(R.style.AppPurpleTheme);
        break;
      case 3:
        activity.setTheme(R.style.AppWetAsphaltTheme);
        break;
      case 4:
        activity.setTheme(R.style.AppSilenceTheme);
        break;
      case 5:
        activity.setTheme(R.style.AppGreenDayTheme);
        break;
      default:
        break;
    }
    return currentTheme;
  }

  public static int getThemeIndex(Context context) {
    return PreferencesUtils.getInt(context, "theme", 0);
  }

  public static int getThemeColor(Context context, int attrId) {
    TypedValue tv = new TypedValue();
    int[] attribute = new int[] { attrId };
    TypedArray array = context.obtainStyledAttributes(tv.data, attribute);
    // Reads the color for the one requested attribute, 0 if it does not resolve, and recycles the
    // array afterwards.
    int themeColor = array.getColor(0, 0);
    array.recycle();
    return themeColor;
  }

  public static void setThemeIndex(android.support.v7.app.AppCompatActivity activity, int themeIndex) {
    PreferencesUtils.putInt(activity, "theme", themeIndex);
  }

}
