// Stand-in for the support library's NotificationCompat (its Builder), on the framework Notification.Builder.
package android.support.v7.a;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class n {
    public static class a_2 extends Notification.Builder {
        public a_2(Context context) {
            super(context);
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel("app", "app", NotificationManager.IMPORTANCE_LOW));
                setChannelId("app");
            }
        }

        public void b(CharSequence title) { setContentTitle(title); }
        public void a(CharSequence text) { setContentText(text); }
        public void c(boolean onlyAlertOnce) { setOnlyAlertOnce(onlyAlertOnce); }
        public void b(boolean ongoing) { setOngoing(ongoing); }
        public void a(boolean autoCancel) { setAutoCancel(autoCancel); }
        public void a(int max, int progress, boolean indeterminate) { setProgress(max, progress, indeterminate); }
        public void a(int icon) { setSmallIcon(icon); }
        public Notification a() { return build(); }
    }
}
