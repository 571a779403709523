package ru.zalleno.fixtime.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.List;

import ru.zalleno.fixtime.AppLog;
import ru.zalleno.fixtime.database.DatabaseManager;
import ru.zalleno.fixtime.util.DateUtils;

/**
 * Класс, устанавливающий напоминания о таймерах
 */
public class AlarmScheduler {

    /**
     * Установить напоминание о таймере
     *
     * @param context Контекст приложения
     * @param timestamp Временная метка напоминания
     * @param timeId Идентификатор таймера
     */
    public static void setAlarm(Context context, long timestamp, Integer timeId) {
        AppLog.error("Setting alarm to: " + DateUtils.formatDate(timestamp, "d MMMM - HH:mm"));
        if (AppLog.DEBUG) Toast.makeText(context, "Setting Alarm to: " + DateUtils.formatDate(timestamp, "d MMMM - HH:mm"), Toast.LENGTH_LONG).show();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device, so timestamp must be in epoch
        // milliseconds.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timestamp, createPendingIntent(context, timeId));
    }

    /**
     * Отменить напоминание о таймере
     *
     * @param context Контекст приложения
     * @param timeId Идентификатор таймера
     */
    public static void cancelAlarm(Context context, Integer timeId) {
        AppLog.error("Delete alarm");
        if (AppLog.DEBUG) Toast.makeText(context, "Deleted Alarm for timeId: " + timeId, Toast.LENGTH_LONG).show();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling works only because createPendingIntent builds an equal intent with the same
        // request code.
        alarmManager.cancel(createPendingIntent(context, timeId));
    }

    /**
     * Переустановить все напоминания о таймерах
     *
     * @param context Контекст приложения
     * @param databaseManager Интерфейс работы с базой данных
     */
    public static void resetAlarms(Context context, DatabaseManager databaseManager) {
        List<ContentValues> alarms = databaseManager.getAlarmTimes();
        Integer timeId;
        long timeStamp;
        for (ContentValues contentValues : alarms) {
            timeId = contentValues.getAsInteger("_id");
            timeStamp = contentValues.getAsLong("alarm");

            // Alarms more than a day in the past are cleared from the database rather than set
            // again.
            if (isWithinDay(timeStamp)) {
                AlarmScheduler.setAlarm(context, timeStamp, timeId);
                AppLog.error("Reset alarm for: " + timeId);
            } else {
                // Unboxing fails here if a row has no "_id".
                databaseManager.clearAlarm(timeId.toString());
                AppLog.error("Delete alarm for: " + timeId + " as TOTAL EXPIRED");
            }
        }
    }

    /**
     * Проверка, что временная метка ещё не наступила
     *
     * @param timestamp Установленная временная метка
     * @return True - метка в будущем, false - метка уже наступила
     */
    public static boolean isInFuture(long timestamp) {
        return timestamp > DateUtils.currentTimeMillis();
    }

    /**
     * Получение интента для срабатывания напоминания в сервисе
     *
     * @param context Контекст приложения
     * @param timeId Идентификатор таймера
     * @return Интент для срабатывания напоминания в сервисе
     */
    private static PendingIntent createPendingIntent(Context context, Integer timeId) {
        AppLog.error("Intent for timeId: " + timeId);
        Intent i = new Intent(context, NotificationService.class);
        i.putExtra("timestamp_id", String.valueOf(timeId));
        // The timer id is the request code, so each timer gets its own pending intent and
        // cancelAlarm can match it. FLAG_UPDATE_CURRENT replaces the extras of an existing one.
        return PendingIntent.getService(context, timeId, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Проверка на прошедшие с 'времени метки' сутки
     *
     * @param timestamp Установленная временная метка
     * @return True - если метка в будущем или прошло менее 24 часов
     */
    private static boolean isWithinDay(long timestamp) {
        // An alarm that fired up to a day ago still counts as within the day and is set again.
        return isInFuture(timestamp) || DateUtils.currentTimeMillis() - timestamp < AlarmManager.INTERVAL_DAY;
    }
}
