/*
 * Turns a list of time records into list items grouped by calendar day, one record per call, using
 * the item factory's header, child and separator items. Callers pass each index in order into the
 * same result list; a day is compared only with the previous record, so records must be sorted for
 * each day to form one group. The ULTRA view type uses the compact layout, every other type the
 * full one.
 */
package ru.zalleno.fixtime.helper;

import android.content.ContentValues;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import ru.zalleno.fixtime.custom.ItemFactory;
import ru.zalleno.fixtime.util.DateUtils;

public class RowBuilder {

  private ItemFactory.ViewType style;
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);

  public RowBuilder() {
    // The view type is read once here; later changes are only seen through appendRowsForStyle.
    style = ItemFactory.getInstance().getViewType();
  }

  /**
   * Compact: a day's first record becomes the header itself with no child. E.g. days A, A, B give
   * header, child, separator, header, separator.
   */
  private void addCompactRows(ItemFactory.ViewType style, int i, ArrayList<ContentValues> records, ArrayList result) {
    ContentValues record = records.get(i);
    long time = record.getAsLong("time");
    // Corner case
    if(i - 1 >= 0) {
      long previousTime = records.get(i - 1).getAsLong("time");
      if(DateUtils.isSameDate(dateFormat, time, previousTime)) {
        result.add(ItemFactory.getInstance().createChildItem(style, record));
      } else {
        if(i != 0) {
          result.add(ItemFactory.getInstance().createSeparatorItem(style, record));
        }
        result.add(ItemFactory.getInstance().createHeaderItem(style, record));
      }
    } else {
      result.add(ItemFactory.getInstance().createHeaderItem(style, record));
    }
    if(i == records.size() - 1) {
      result.add(ItemFactory.getInstance().createSeparatorItem(style, record));
    }
  }

  /**
   * Full: a day's first record gives a header and a child. E.g. days A, A, B give header, child,
   * child, separator, header, child, separator.
   */
  private void addFullRows(ItemFactory.ViewType style, int i, ArrayList<ContentValues> records, ArrayList result) {
    ContentValues record = records.get(i);
    long time = record.getAsLong("time");
    // Corner case
    if(i - 1 >= 0) {
      long previousTime = records.get(i - 1).getAsLong("time");
      if(DateUtils.isSameDate(dateFormat, time, previousTime)) {
        result.add(ItemFactory.getInstance().createChildItem(style, record));
      }
      else {
        if(i != 0) {
          result.add(ItemFactory.getInstance().createSeparatorItem(style, record));
        }
        result.add(ItemFactory.getInstance().createHeaderItem(style, record));
        result.add(ItemFactory.getInstance().createChildItem(style, record));
      }
    }
    else {
      result.add(ItemFactory.getInstance().createHeaderItem(style, record));
      result.add(ItemFactory.getInstance().createChildItem(style, record));
    }
    if(i == records.size() - 1) {
      result.add(ItemFactory.getInstance().createSeparatorItem(style, record));
    }
  }

  public void appendRows(int i, ArrayList<ContentValues> records, ArrayList result) {
    appendRowsForStyle(style, i, records, result);
  }

  public void appendRowsForStyle(ItemFactory.ViewType style, int i, ArrayList<ContentValues> records, ArrayList result) {
    if(style.equals(ItemFactory.ViewType.ULTRA)) {
      addCompactRows(style, i, records, result);
    } else {
      addFullRows(style, i, records, result);
    }
  }

}
