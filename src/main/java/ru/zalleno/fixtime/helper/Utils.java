/*
 * Collects small stateless helpers: tolerant number parsing, bold spans, version and build-flavor
 * checks, debug logging of ContentValues, conversion to plain maps, and view styling across API
 * levels.
 */
package ru.zalleno.fixtime.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.zalleno.fixtime.AppLog;
import ru.zalleno.fixtime.custom.ItemFactory;
import ru.zalleno.fixtime.free.R;

public class Utils {

  /**
   * Trims before parsing and returns 0 on null or bad input, e.g. " 42 " gives 42 and "4x" gives
   * 0, so 0 cannot be told apart from a parsed zero.
   */
  public static int parseIntSafe(String text) {
    try {
      return Integer.parseInt(text.trim());
    } catch (Exception e) {
      return 0;
    }
  }

  public static SpannableStringBuilder makeBold(String content, String marker) {
    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content);
    // Bolds only the first occurrence of marker; marker must occur in content, since indexOf gives
    // -1 otherwise and the span start would be negative.
    stringBuilder.setSpan(
        new StyleSpan(Typeface.BOLD),
        content.indexOf(marker),
        content.indexOf(marker) + marker.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    );
    return stringBuilder;
  }

  public static String getAppVersionName(Context context) {
    // Returned when the package lookup fails.
    String version = "0.0.0";
    try {
      PackageInfo packInfo = context.getPackageManager()
        .getPackageInfo(context.getPackageName(), 0);
      version = packInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return version;
  }

  public static void logAll(List<ContentValues> mergedItems) {
    // Logs nothing unless AppLog.DEBUG is set; logValues applies the same check per record.
    if(AppLog.DEBUG) {
      for(ContentValues values : mergedItems) {
        logValues(values);
      }
    }
  }

  // The flavor of this build is "free"
  public static boolean isProBuild() {
    // Compares two literals, so it is always false, as isFreeBuild is always true.
    return "free".equals("pro");
  }

  public static void logValues(ContentValues values) {
    if(AppLog.DEBUG) {
      for(Object key : values.keySet()) {
        Object value = values.get(key.toString());
        AppLog.error(key.toString() + ": " + String.valueOf(value));
      }
    }
  }

  /**
   * Copies each record's keys and values into a new HashMap, keeping list order; the values
   * themselves are shared, not copied.
   */
  public static ArrayList<HashMap<String, Object>> toMapList(ArrayList<ContentValues> values) {
    ArrayList<HashMap<String, Object>> result = new ArrayList<>();
    for(int i = 0; i < values.size(); i++) {
      HashMap<String, Object> hashMap = new HashMap<>();
      ContentValues sourceMap = values.get(i);
      for(String key : sourceMap.keySet()) {
        hashMap.put(key, sourceMap.get(key));
      }
      result.add(hashMap);
    }
    return result;
  }

  public static long parseLongSafe(String text) {
    try {
      return Long.parseLong(text.trim());
    } catch (Exception e) {
      return 0;
    }
  }

  public static boolean isFreeBuild() {
    return "free".equals("free");
  }

  public static void tintImage(int colorToTint, ImageView view) {
    // From Lollipop the drawable is wrapped and tinted; older versions get a color filter on the
    // view instead.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Drawable myDrawable = DrawableCompat.wrap(view.getDrawable());
      DrawableCompat.setTint(myDrawable, colorToTint);
      view.setImageDrawable(myDrawable);
    } else {
      view.setColorFilter(colorToTint);
    }
  }

  public static boolean hasTwoPanes(Context context) {
    return context.getResources().getBoolean(R.bool.has_two_panes);
  }

  public static void applyListBackground(Context context, ItemFactory.ViewType style, ListView listView) {
    int theme = ThemeUtils.getThemeIndex(context);
    // Theme indexes 0 to 2 count as light; only these with the ULTRA or TRIPLE view type get the
    // grey background, and any other case leaves the background unchanged.
    boolean isLightTheme  = (theme == 0 || theme == 1 || theme == 2);
    boolean reduceContrast = style == ItemFactory.ViewType.ULTRA || style == ItemFactory.ViewType.TRIPLE;
    if(isLightTheme && reduceContrast) {
      listView.setBackgroundColor(ContextCompat.getColor(context, R.color.md_grey_200));
    }
  }

  public static void setBackgroundCompat(View view, Drawable drawable) {
    // setBackground exists from Jelly Bean on; earlier versions use setBackgroundDrawable.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      view.setBackground(drawable);
    } else {
      view.setBackgroundDrawable(drawable);
    }
  }

}
