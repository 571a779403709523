/*
 * Writes time records into the device calendar through the calendar content provider and keeps a
 * list of calendars that can take them. insertEvent turns one record into a zero-length event and
 * returns its id, which addReminder and deleteEvent then take to attach a reminder or remove the
 * event. loadCalendars queries writable calendars on a background thread and swaps the result into
 * the calendars field on the main thread, where getCalendars reads it.
 */
package ru.zalleno.fixtime.helper;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TimeZone;

import ru.zalleno.fixtime.App;
import ru.zalleno.fixtime.AppLog;
import ru.zalleno.fixtime.database.DatabaseManager;

public class CalendarEventManager {

  private App app;
  /**
   * Starts empty and is replaced as a whole, never edited in place, when a calendar load finishes.
   */
  private ArrayList<ContentValues> calendars;

  public CalendarEventManager(App app) {
    calendars = new ArrayList<>();
    this.app = app;
  }

  /**
   * The record needs "time" in epoch milliseconds and a non-null "comment"; a missing one fails on
   * unboxing or isEmpty. Start and end are both that time, so the event has no duration, and
   * HAS_ALARM marks it for the reminders addReminder adds.
   */
  public long insertEvent(ContentValues record, int calendarId) {
    long time = record.getAsLong("time");
    String comment = record.getAsString("comment");
    String projectName = record.getAsString("project_name");

    // An empty comment falls back to the project name, e.g. comment "" and project "Work" give
    // title "Work"; the description is always the project name.
    String title = (comment.isEmpty() ? projectName : comment);
    ContentValues value = new ContentValues();
    value.put(Events.CALENDAR_ID, calendarId);
    value.put(Events.DTSTART, time);
    value.put(Events.DTEND, time);
    value.put(Events.TITLE, title);
    value.put(Events.DESCRIPTION, projectName);
    value.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
    value.put(Events.HAS_ALARM, 1);

    Uri eventUri = app.getContentResolver().insert(Events.CONTENT_URI, value);
    // The provider returns the new row's URI, whose last segment is its id, e.g. .../events/57
    // gives 57.
    long insertEventID = Long.parseLong(eventUri.getLastPathSegment());

    AppLog.error("Insert Complete. Id: " + insertEventID);

    return insertEventID;
  }

  /**
   * Runs asynchronously. getCalendars returns the old list, empty at first, until the task finishes
   * and replaces it on the main thread.
   */
  public void loadCalendars() {
    new LoadCalendarsTask().execute();
  }

  private class LoadCalendarsTask extends AsyncTask<Void, Void, ArrayList<ContentValues>> {

    /**
     * Reads id, account name and display name of each calendar and keeps the provider's order,
     * since the LinkedHashSet remembers ids in insertion order.
     */
    protected ArrayList<ContentValues> queryCalendars(Void... params) {
      ArrayList<ContentValues> calendars = new ArrayList<>();
      Set<String> ids = new LinkedHashSet<>();

      String[] fields = new String[] { "_id", "account_name", "calendar_displayName" };
      // Only calendars the user has contributor or higher access to are listed, which are the ones
      // events can be written to.
      String[] accessArgs = { String.valueOf(Calendars.CAL_ACCESS_CONTRIBUTOR) };
      ContentResolver resolver = app.getContentResolver();
      Cursor calendarsCursor = resolver.query(
        Calendars.CONTENT_URI, fields, "(calendar_access_level >= ?)", accessArgs, null);
      // Skip calendars whose id was already seen
      for(ContentValues calendar : DatabaseManager.cursorToList(calendarsCursor)) {
        String id = calendar.getAsString(fields[0]);
        if(!ids.contains(calendar.get(fields[0]))) {
          ids.add(id);
          calendars.add(calendar);
        }
      }
      // Log entire result, if debug
      Utils.logAll(calendars);
      return calendars;
    }

    protected void setCalendars(ArrayList<ContentValues> values) {
      // Assigns the enclosing manager's field, not a field of the task.
      calendars = values;
    }

    @Override
    protected ArrayList<ContentValues> doInBackground(Void... params) {
      return queryCalendars(params);
    }

    @Override
    protected void onPostExecute(ArrayList<ContentValues> result) {
      setCalendars(result);
    }

  }

  public void deleteEvent(long id) {
    AppLog.error("Event id for delete: " + id);

    // Targets one event row by appending the id to the events URI; rows is 0 when no event has
    // that id.
    Uri deleteEventUri = ContentUris.withAppendedId(Events.CONTENT_URI, id);
    int rows = app.getContentResolver().delete(deleteEventUri, null, null);

    AppLog.error("Delete Complete. Rows deleted: " + rows);
  }


  /**
   * minutes counts back from the event start; METHOD_DEFAULT leaves the alerting method to the
   * provider. eventID is normally the value insertEvent returned.
   */
  public void addReminder(long eventID, int minutes) {
    ContentValues values = new ContentValues();
    values.put(Reminders.MINUTES, minutes);
    values.put(Reminders.EVENT_ID, eventID);
    values.put(Reminders.METHOD, Reminders.METHOD_DEFAULT);

    app.getContentResolver().insert(Reminders.CONTENT_URI, values);
    AppLog.error("Insert Reminder Complete for: " + eventID);
  }

  public ArrayList<ContentValues> getCalendars() {
    // Returns the field itself, so callers hold the same list the task stored, not a copy.
    return calendars;
  }

}
