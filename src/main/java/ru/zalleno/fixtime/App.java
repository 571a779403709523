package ru.zalleno.fixtime;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import com.google.android.gms.a.e;
import com.google.android.gms.a.i;

import io.fabric.sdk.android.Fabric;

import ru.zalleno.fixtime.database.CalendarSync;
import ru.zalleno.fixtime.database.DatabaseManager;

public class App extends Application
{

    private static i tracker;

    public static i getTracker()
    {
        return tracker;
    }

    private DatabaseManager dbHelper;
    private static e analytics;

    private static App instance;

    public static App getInstance()
    {
        return instance;
    }

    private CalendarSync database;

    public CalendarSync getDatabase()
    {
        return database;
    }

    public DatabaseManager getDbHelper()
    {
        return dbHelper;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set first so getInstance() is usable by anything built during the rest of startup.
        instance = this;
        AppLog.error("Application Constructor");
        // Runs before the analytics setup, so any failure there is handled by what this registers.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

        this.dbHelper = new DatabaseManager(this);

        analytics = e.a(this);
        // Analytics setup is done once here; getTracker() returns null if called before onCreate.
        analytics.g().a(0);
        analytics.a(AppLog.DEBUG.booleanValue());

        tracker = analytics.a("UA-00000000-0");
        tracker.a(true);
        database = new CalendarSync(this);
    }

    @Override
    public void onTerminate()
    {
        AppLog.error("Application onTerminate()");
        dbHelper.close();
        super.onTerminate();
    }
}
