// Stand-in for the crash reporter's setup (shortened name a.a.a.a.c). c.a(context, kits) puts a
// default uncaught-exception handler in place that records the exception (log and crashes) and
// hands it on to the handler that was there before. Nothing is sent anywhere.
package a.a.a.a;

import android.content.Context;
import android.util.Log;

import com.a.a.a_2;

import java.util.ArrayList;
import java.util.List;

public class c {

    public static final List<Throwable> crashes = new ArrayList<>();

    public static void a(Context context, a_2... kits) {
        for (a_2 kit : kits) {
            if (kit.core.disabled) {
                continue;
            }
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
