/*
 * Handles the service intent that AlarmScheduler schedules for a timer, which carries the timer id
 * as a string under "timestamp_id". It loads the timer row and its project from DatabaseManager,
 * clears the stored alarm, and posts a high-priority notification whose id is the numeric timer
 * id. Tapping the notification opens StartActivity with the project and timer values merged into
 * one set of extras.
 */
package ru.zalleno.fixtime.alarm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import ru.zalleno.fixtime.App;
import ru.zalleno.fixtime.AppLog;
import ru.zalleno.fixtime.activities.StartActivity;
import ru.zalleno.fixtime.database.DatabaseManager;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.util.DateUtils;

public class NotificationService extends IntentService {

    public NotificationService() {
        super("FixTimeNotificationService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.error("NotifService onCreate");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The key must match the extra written in AlarmScheduler.createPendingIntent; if it is
        // missing, the intent is ignored.
        String timestampId = intent.getStringExtra("timestamp_id");

        if (timestampId != null) {
            AppLog.error("NotifService onHandleIntent. TimeId: " + timestampId);

            final DatabaseManager databaseManager = ((App) getApplication()).getDatabaseManager();
            ContentValues timeContentValues = databaseManager.getTime(timestampId);
            // If no timer row comes back, no notification is posted and the stored alarm is not
            // cleared.
            if (timeContentValues != null && timeContentValues.size() != 0) {
                ContentValues projectContentValues = databaseManager.getProject(timeContentValues.getAsString("project_id_fk"));

                //Сбросить напоминание о таймере
                databaseManager.clearAlarm(timestampId);

                // The title is the timer's "time" column formatted with the same pattern
                // AlarmScheduler logs.
                String title = DateUtils.formatDate(timeContentValues.getAsLong("time"), "d MMMM - HH:mm");
                String text = timeContentValues.getAsString("comment");
                String subText = projectContentValues.getAsString("project_name");

                // BigTextStyle shows the whole comment when expanded, with the project name as its
                // summary line.
                NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this)
                        .setContentTitle(title)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentText(text)
                        .setSmallIcon(R.drawable.ic_notification_icon)
                        .setContentIntent(buildContentIntent(projectContentValues, timeContentValues))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text).setSummaryText(subText));

                Notification notification = nBuilder.build();

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    //noinspection deprecation
                    notification.color = getResources().getColor(R.color.blue);
                }

                // Flags are OR'ed into the built notification, so sound, lights and vibration are
                // added to whatever defaults the builder set.
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                notification.defaults |= Notification.DEFAULT_VIBRATE;

                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(Integer.valueOf(timestampId), notification);
            }
        }
    }

    /**
     * Changes both value sets in place: the timer's _id is moved to time_id, so putAll cannot
     * overwrite the project's own _id.
     */
    private PendingIntent buildContentIntent(ContentValues projectContentValues, ContentValues timeContentValues) {
        //Передать идентификатор таймера под ключом time_id
        timeContentValues.put("time_id", timeContentValues.getAsString("_id"));
        timeContentValues.remove("_id");

        // The two ids are joined as decimal strings and parsed, e.g. project 12 and time 345 give
        // 12345; a join past int range throws NumberFormatException.
        Integer notificationId = Integer.valueOf(timeContentValues.getAsString("project_id_fk") + timeContentValues.getAsString("time_id"));

        projectContentValues.put("notification_id", notificationId);
        projectContentValues.putAll(timeContentValues);

        Bundle bundle = new Bundle();
        // StartActivity gets everything as one ContentValues parcel under "extras".
        bundle.putParcelable("extras", projectContentValues);

        // With CLEAR_TOP and SINGLE_TOP, an existing StartActivity is brought forward and receives
        // the intent instead of a new copy being stacked.
        Intent resultIntent = new Intent(getApplication(), StartActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtras(bundle);

        // The time id as request code gives each notification its own intent. FLAG_ONE_SHOT lets
        // the intent be sent only once.
        return PendingIntent.getActivity(getApplication(), timeContentValues.getAsInteger("time_id"), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.error("NotifService onDestroy");
    }
}
