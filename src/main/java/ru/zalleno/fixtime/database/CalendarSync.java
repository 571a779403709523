/*
 * Keeps time rows in the database in step with device alarms and an external calendar. The public
 * insert, update and delete methods write through the app's DatabaseManager first. They then
 * schedule or cancel the alarm keyed by the row id. When calendar export is allowed by both
 * calendar permissions and preferences, they add or remove calendar events. Calendar work is
 * wrapped in a CalendarAction and run off the main thread by CalendarTask. After inserting, that
 * background action writes the new event ids back into the same times row, so a later update or
 * delete can find the events again.
 */
package ru.zalleno.fixtime.database;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import ru.zalleno.fixtime.App;
import ru.zalleno.fixtime.alarm.AlarmScheduler;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.CalendarEventManager;
import ru.zalleno.fixtime.helper.PermissionUtils;
import ru.zalleno.fixtime.helper.PreferencesUtils;
import ru.zalleno.fixtime.helper.Utils;
import ru.zalleno.fixtime.util.DateUtils;

public class CalendarSync {
    private App app;
    private CalendarEventManager calendarRepo;

    /**
     * Runs only the first action passed to execute; callers here always pass a one-element array.
     */
    private static class CalendarTask extends AsyncTask {
        protected Void runActions(CalendarAction... params) {
            CalendarAction action = params[0];
            action.run();
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because execute receives a CalendarAction[] whose runtime type
            // survives being passed as Object varargs.
            CalendarAction[] actions = (CalendarAction[]) params;

            return runActions(actions);
        }
    }

    interface CalendarAction {
        public void run();
    }

    public CalendarSync(App application) {
        app = application;
        calendarRepo = new CalendarEventManager(app);
    }

    /**
     * An alarm of 0 means no alarm, so nothing is scheduled or tracked. Both "alarm" and "time"
     * must be present, since unboxing a missing key throws.
     */
    private void updateAlarmNotification(int id, ContentValues values) {
        long alarm = values.getAsLong("alarm");
        long time = values.getAsLong("time");
        if (alarm != 0) {
            AlarmScheduler.setAlarm(app, alarm, id);
            setAlarmEvent(time, alarm);
        }
    }

    /**
     * The label sign tells whether the alarm falls after the time ('+') or at or before it ('-').
     * For example, time 10:00 with alarm 10:30 gives '+' followed by the formatted 30-minute
     * duration.
     */
    private void setAlarmEvent(long time, long alarm) {
        String label = DateUtils.formatDuration(app, time, alarm);
        if (time < alarm) {
            label = '+'+label;
        }
        else {
            label = '-'+label;
        }
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Options")
                .setAction("Set_Alarm")
                .setLabel(label)
                .build());
    }

    private void syncToCalendar(String id, final ContentValues timeValues, final String projectName) {
        // -1 means no target calendar has been chosen, so export is skipped.
        final int calendarId = PreferencesUtils.getInt(app, "gcalendar_id", -1);

        if (isExportEnabled() && calendarId != -1) {
            CalendarAction task = new CalendarAction() {
                @Override
                public void run() {
                    // Copies the caller's values so that adding project_name and later overwriting
                    // time and comment leave the caller's map untouched.
                    final ContentValues vals = new ContentValues(timeValues);
                    vals.put("project_name", projectName);
                    long eventId = calendarRepo.insertEvent(vals, calendarId);
                    // Defaults to the main event, so when no separate reminder event is created
                    // both stored ids point at the same event.
                    long alarmEventId = eventId;
                    long time = timeValues.getAsLong("time");
                    long reminder = timeValues.getAsLong("alarm");
                    String comment = timeValues.getAsString("comment");

                    if (reminder != 0 && isRemindersEnabled()) {
                        // A reminder later than the time gets its own event at the reminder
                        // moment. Its comment is the reminder label plus the entry's comment, or
                        // the project name if the comment is empty. The comment must not be null
                        // here.
                        if (reminder > time) {
                            if (comment.isEmpty()) {
                                comment = projectName;
                            }
                            String remindComment = app.getString(R.string.reminder_short) + " " + comment;
                            vals.put("time", reminder);
                            vals.put("comment", remindComment);

                            alarmEventId = calendarRepo.insertEvent(vals, calendarId);
                            calendarRepo.addReminder(alarmEventId, 1);
                        }
                        else {
                            // A reminder at or before the time is attached to the main event as an
                            // offset in minutes from DateUtils.minutesBetween.
                            int minutes = DateUtils.minutesBetween(time, reminder);
                            if (minutes == 0) { minutes = 1; } // the reminder needs at least one minute
                            calendarRepo.addReminder(eventId, minutes);
                        }
                    }
                    // Runs after the inserts on the background thread and stores both event ids.
                    // deleteFromCalendar later reads them from the row.
                    ContentValues values = new ContentValues();
                    values.put("event_id", eventId);
                    values.put("alarm_event_id", alarmEventId);
                    app.getDatabaseManager().updateTime(String.valueOf(id), values);
                }
            };
            new CalendarTask().execute(new CalendarAction[]{task});
        }
    }

    private void deleteFromCalendar(ContentValues timeValues) {
        if (isDeleteEnabled()) {
            // Both keys must be present in the passed values, since unboxing a missing key throws.
            // -1 is the schema default for rows never exported.
            final int eventId = timeValues.getAsInteger("event_id");
            final int alarmEventId = timeValues.getAsInteger("alarm_event_id");

            // When no separate reminder event was made, both ids are equal and the same event is
            // deleted twice.
            if (eventId != -1 && alarmEventId != -1) {
                CalendarAction task = new CalendarAction() {
                    @Override
                    public void run() {
                        calendarRepo.deleteEvent(eventId);
                        calendarRepo.deleteEvent(alarmEventId);
                    }
                };
                new CalendarTask().execute(new CalendarAction[]{task});
            }
        }
    }

    private boolean isExportEnabled() {
        // Export is off by default and also needs both read and write calendar permission.
        return PermissionUtils.hasWriteCalendar(app) && PermissionUtils.hasReadCalendar(app) && PreferencesUtils.getBoolean(app, "gcalendar_export_enable", false);
    }

    private boolean isDeleteEnabled() {
        // Defaults to true, but has no effect unless export is enabled.
        return isExportEnabled() && PreferencesUtils.getBoolean(app, "gcalendar_delete", true);
    }

    private boolean isRemindersEnabled() {
        return isExportEnabled() && PreferencesUtils.getBoolean(app, "gcalendar_reminders", true);
    }

    /**
     * The row is inserted first so that its id exists. That id serves as the alarm id (narrowed to
     * int) and as the key the background export uses to store event ids.
     */
    public long insertWithCalendar(ContentValues values, String projectName) {
        long id = app.getDatabaseManager().insertTime(values);
        updateAlarmNotification((int)id, values);
        syncToCalendar(String.valueOf(id), values, projectName);

        return id;
    }

    public ArrayList<ContentValues> getCalendars() {
        return calendarRepo.getCalendars();
    }

    /**
     * Order matters: the old events named by the ids in values are removed before new ones are
     * exported. Values must therefore still carry the row's previous event_id and alarm_event_id.
     */
    public void updateWithCalendar(int id, String projectName, ContentValues values) {
        app.getDatabaseManager().updateTime(String.valueOf(id), values);
        updateAlarmNotification(id, values);
        deleteFromCalendar(values);
        syncToCalendar(String.valueOf(id), values, projectName);
    }

    /**
     * Reloads the stored row because its event ids live in the database. An empty result means no
     * such row exists, and nothing is cancelled or deleted.
     */
    public void deleteWithCalendar(ContentValues values) {
        int id = values.getAsInteger("_id");
        ContentValues vals = app.getDatabaseManager().getTime(String.valueOf(id));
        if (vals.size() != 0) {
            AlarmScheduler.cancelAlarm(app, id);
            app.getDatabaseManager().deleteTime(id);
            deleteFromCalendar(vals);
        }
    }

    /**
     * Calendars are loaded only on the pro build and only with read permission.
     */
    public void triggerSync() {
        if (Utils.isProBuild() && PermissionUtils.hasReadCalendar(app)) {
            calendarRepo.loadCalendars();
        }
    }
}
