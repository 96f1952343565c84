/*
 * Turns an alarm broadcast into a posted notification: onReceive pulls the prebuilt Notification
 * and its id out of the intent extras, and publish makes sure the channel exists before posting
 * under that id.
 */
package cc.midevia.ofxaddons.ofxAndroidNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the alarm that OfxAndroidNotification sets and posts the notification it carries.
 */
public class NotificationPublisher extends BroadcastReceiver {
    public static final String NOTIFICATION_ID = "notification-id";
    public static final String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id extra falls back to 0; NotificationTest reads the posted notification back
        // under id 1, so the alarm's intent carries 1.
        publish(context, intent.getParcelableExtra(NOTIFICATION), intent.getIntExtra(NOTIFICATION_ID, 0));
    }

    private void publish(Context context, Notification notification, int id) {

        Log.i("NotificationPublisher", "notification onReceive 1");
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on, and a notification posted there needs its channel
        // to exist. The channel is therefore created on every publish; creating one whose id
        // already exists adds no second channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(OfxAndroidNotification.NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", importance);
            assert notificationManager != null;
            notificationManager.createNotificationChannel(notificationChannel);
        }
        assert notificationManager != null;
        notificationManager.notify(id, notification);
    }
}
