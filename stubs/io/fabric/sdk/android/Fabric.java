// Stand-in for the crash reporter's setup (io.fabric.sdk.android.Fabric). Fabric.with(context, kits)
// puts a default uncaught-exception handler in place that records the exception (log and crashes)
// and hands it on to the handler that was there before. Nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class Fabric {

    public static final List<Throwable> crashes = new ArrayList<>();

    public static void with(Context context, Crashlytics... kits) {
        for (Crashlytics kit : kits) {
            if (kit.core.disabled) {
                continue;
            }
            // Each call chains one more handler, so repeated calls record a crash twice; the
            // library sets itself up only once.
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    Log.e("CrashReport", "Uncaught exception in " + thread.getName(), e);
                    synchronized (crashes) {
                        crashes.add(e);
                    }
                    if (previous != null) {
                        previous.uncaughtException(thread, e);
                    }
                }
            });
            return;
        }
    }
}
