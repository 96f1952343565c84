/*
 * Schedules a notification through OfxAndroidNotification, fires the alarm with Robolectric, and
 * inspects what NotificationPublisher posted: title, text, icon, channel and the activity it
 * opens. A date string that does not parse must schedule nothing.
 */
package cc.midevia.ofxaddons.ofxAndroidNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cc.midevia.AppTest;

import com.nitragames.football.taso2016.R;
import com.nitragames.football.taso2016.TasoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class NotificationTest extends AppTest {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void postsTheNotificationAtTheGivenDate() {
        // The date string is read as local time to the minute, as the expected trigger built with
        // GregorianCalendar in the default zone shows.
        new OfxAndroidNotification().registerNotification("Match day", "Kick-off soon", "2027-03-01 18:30");

        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // RTC_WAKEUP means the trigger is wall-clock time and the alarm wakes the device.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(new GregorianCalendar(2027, Calendar.MARCH, 1, 18, 30).getTimeInMillis(), alarm.getTriggerAtMs());

        // Firing sends the alarm's broadcast, and idling the main looper lets
        // NotificationPublisher.onReceive run and post under id 1.
        alarms().fireAlarm(alarm);
        shadowOf(activity.getMainLooper()).idle();
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Match day", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Kick-off soon", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.ic_notification, notification.getSmallIcon().getResId());
        assertEquals("10001", notification.getChannelId());
        // Tapping the notification opens TasoActivity, as the component in its content intent
        // shows.
        assertEquals(TasoActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aDateThatDoesNotParseSchedulesNothing() {
        // A date string that does not parse leaves no alarm, and registerNotification does not
        // throw.
        new OfxAndroidNotification().registerNotification("Match day", "Kick-off soon", "next Sunday");
        assertNull(alarms().getNextScheduledAlarm());
    }
}
