// Stand-in for Google Analytics' entry point (com.google.android.gms.analytics.GoogleAnalytics).
// Hands out trackers that keep their hits locally; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();
    private boolean dryRun;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    // Dry run: hits are not sent. The stand-in sends nothing in any case.
    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public static class Logger {

        private int level;

        public void setLogLevel(int level) {
            // The level is only stored and changes no logging, unlike the library's logger.
            this.level = level;
        }
    }
}
