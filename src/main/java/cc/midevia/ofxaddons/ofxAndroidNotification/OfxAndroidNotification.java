/*
 * Turns a date-time string into a scheduled local notification. registerNotification parses the
 * string as "yyyy-MM-dd HH:mm" in the device's default locale. getNotification builds a
 * notification that reopens TasoActivity when tapped. scheduleNotification wraps that notification
 * in a broadcast aimed at NotificationPublisher and hands it to AlarmManager. All three use the
 * activity field inherited from OFAndroidObject, and the lifecycle callbacks do nothing.
 */
package cc.midevia.ofxaddons.ofxAndroidNotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cc.midevia.OFAndroidObject;

import com.nitragames.football.taso2016.R;
import com.nitragames.football.taso2016.TasoActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OfxAndroidNotification extends OFAndroidObject {
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    private final static String default_notification_channel_id = "default";

    // Callbacks
    @Override
    protected void appPause() {
    }

    @Override
    protected void appResume() {
    }

    @Override
    protected void appStop() {
    }

    /**
     * The string is read as wall-clock time in the default time zone. A string that does not match
     * the pattern is logged and dropped, so nothing is scheduled.
     */
    public void registerNotification(String title, String content, String datetimeStr){
        Log.i("OfxAndroidNotification", "notification registerNotification 1");
        String myFormat = "yyyy-MM-dd HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        Date date = null;
        try {
            date = sdf.parse(datetimeStr);
            Log.i("OfxAndroidNotification", "notification registerNotification 2, date:"+date.getTime()+", curr:"+System.currentTimeMillis());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            return;
        }
        scheduleNotification(getNotification(title,content), date.getTime());
    }

    private void scheduleNotification(Notification notification, long triggerAtMillis) {

        Intent notificationIntent = new Intent(activity, NotificationPublisher.class);
        // The id is fixed at 1 for every registration.
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 1);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);

        // Request code 0 and the same target class give the same PendingIntent on every call, and
        // FLAG_UPDATE_CURRENT swaps in the new extras. The alarm set below therefore replaces any
        // earlier one, so only the latest registration stays pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        // RTC_WAKEUP reads the wall clock and wakes the device: the alarm fires at the given date.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }
    private Notification getNotification(String title, String content) {
        Intent intent = new Intent(activity, TasoActivity.class);
        // NEW_TASK together with CLEAR_TASK makes a tap start TasoActivity in a fresh task,
        // clearing the activities already in it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, default_notification_channel_id);

        builder.setSmallIcon(R.mipmap.ic_notification);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // This replaces the channel id passed to the builder's constructor, so the notification is
        // posted on NOTIFICATION_CHANNEL_ID.
        builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        return builder.build();
    }
}
