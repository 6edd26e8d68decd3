// Stand-in for the support library's NotificationCompat (its Builder), on the framework Notification.Builder.
package android.support.v7.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationCompat {
    public static class Builder extends Notification.Builder {
        public Builder(Context context) {
            super(context);
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Creates and sets a channel itself, whereas the support library's Builder creates
                // none.
                manager.createNotificationChannel(new NotificationChannel("app", "app", NotificationManager.IMPORTANCE_LOW));
                setChannelId("app");
            }
        }
    }
}
