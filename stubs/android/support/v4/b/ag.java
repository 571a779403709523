// Stand-in for the support library's notification helpers (android.support.v4.b.ag,
// NotificationCompat): d is the builder, c the big-text style; both hand on to the platform
// Notification.Builder and build a real android.app.Notification.
package android.support.v4.b;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class ag {

    public static class d {
        private final Notification.Builder builder;

        public d(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Title. */
        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Text. */
        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Priority (1 is high). */
        public d b(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** Small icon. */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Intent sent when the notification is tapped. */
        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Time shown. */
        public d a(long when) {
            builder.setWhen(when);
            return this;
        }

        /** Removed when tapped. */
        public d a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public d a(c style) {
            builder.setStyle(style.style);
            return this;
        }

        /** Build. */
        public Notification a() {
            return builder.build();
        }
    }

    public static class c {
        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        /** Big text. */
        public c b(CharSequence text) {
            style.bigText(text);
            return this;
        }

        /** Summary line. */
        public c a(CharSequence text) {
            style.setSummaryText(text);
            return this;
        }
    }
}
