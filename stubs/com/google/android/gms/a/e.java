// Stand-in for Google Analytics' analytics entry point (shortened name com.google.android.gms.a.e).
// Hands out trackers that keep their hits locally; nothing is sent anywhere.
package com.google.android.gms.a;

import android.content.Context;

public class e {

    private static e instance;

    private final Logger logger = new Logger();
    private boolean dryRun;

    public static synchronized e a(Context context) {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    public Logger g() {
        return logger;
    }

    // Dry run: hits are not sent. The stand-in sends nothing in any case.
    public void a(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public i a(String trackingId) {
        return new i(trackingId);
    }

    public static class Logger {

        private int level;

        public void a(int level) {
            this.level = level;
        }
    }
}
