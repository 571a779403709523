/*
 * Sets up process-wide services once at start and exposes them through getters. onCreate stores
 * the instance, starts Crashlytics through Fabric, opens the DatabaseManager, configures Google
 * Analytics and its Tracker, then builds the CalendarSync. getInstance() and getTracker() return
 * null until onCreate has run. onTerminate closes the database.
 */
package ru.zalleno.fixtime;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import ru.zalleno.fixtime.database.CalendarSync;
import ru.zalleno.fixtime.database.DatabaseManager;

public class App extends Application
{

    private static Tracker tracker;

    public static Tracker getTracker()
    {
        return tracker;
    }

    private DatabaseManager databaseManager;
    private static GoogleAnalytics analytics;

    private static App instance;

    public static App getInstance()
    {
        return instance;
    }

    private CalendarSync calendarSync;

    public CalendarSync getCalendarSync()
    {
        return calendarSync;
    }

    public DatabaseManager getDatabaseManager()
    {
        return databaseManager;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Assigned first so that anything started later in onCreate, or afterwards, can already
        // call getInstance.
        instance = this;
        AppLog.error("Application Constructor");
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

        this.databaseManager = new DatabaseManager(this);

        analytics = GoogleAnalytics.getInstance(this);
        analytics.getLogger().setLogLevel(0);
        // Dry run follows AppLog.DEBUG, so analytics hits are only sent for real while DEBUG is
        // false.
        analytics.setDryRun(AppLog.DEBUG);

        tracker = analytics.newTracker("UA-00000000-0");
        tracker.a(true);
        calendarSync = new CalendarSync(this);
    }

    @Override
    public void onTerminate()
    {
        AppLog.error("Application onTerminate()");
        databaseManager.close();
        super.onTerminate();
    }
}
