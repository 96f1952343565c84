/*
 * Sample run of the native half that drives views, billing, notifications, bluetooth and ads one
 * after another from a background thread and prints each result to stdout. Each step makes the
 * same calls the per-addon tests assert on, so the printed lines are a readable trace rather than
 * checks. The run fails only if an addon throws.
 */
package cc.midevia;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.SystemClock;
import android.view.ViewGroup;

import cc.midevia.ofxaddons.ofxAndroidBluetoothManager.OFXAndroidBluetoothManager;
import cc.midevia.ofxaddons.ofxAndroidGooglePlayBilling.ofxAndroidGooglePlayBilling;
import cc.midevia.ofxaddons.ofxAndroidNotification.OfxAndroidNotification;
import cc.midevia.ofxaddons.ofxandroidviews.OFXAndroidViews;
import cc.midevia.ofxaddons.ofxandroidviews.oxRelativeLayout_LayoutParams;
import cc.midevia.ofxaddons.ofxandroidviews.oxTextView;

import com.nitragames.football.taso2016.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Date;

/**
 * The start: plays the app's native half. It launches TasoActivity and, from a thread of its own,
 * drives each addon once, printing what comes back. Run it with mvn -q test -Dtest=NativeAppExample.
 */
public class NativeAppExample extends AppTest {

    @Test
    public void run() throws Exception {
        // Sends Robolectric's captured log lines to stdout as well, so addon logging appears
        // between the println lines in the order it happens.
        ShadowLog.stream = System.out;
        // Sets the emulated wall clock to the host's time, so the buy date and alarm time printed
        // below are measured from now.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        System.out.println("Started " + activity.getClass().getSimpleName());

        // Addons are built off the UI thread, as the native side builds them. Constructing
        // OFXAndroidViews first registers it, and addView puts the text view into relativeLayout1,
        // which the next lines count.
        oxTextView text = onNativeThread(() -> {
            new OFXAndroidViews();
            oxTextView textView = new oxTextView();
            textView.setText("Hello from the native side");
            textView.setLayoutParams(new oxRelativeLayout_LayoutParams(WRAP_CONTENT, WRAP_CONTENT).getJavaLayoutParams());
            callNative(OFXAndroidViews.class, "addView", textView.getJavaView());
            return textView;
        });
        // This read comes after onNativeThread has returned, and that method idles the main
        // looper, so any view change posted to the UI thread has already landed.
        ViewGroup layout = activity.findViewById(R.id.relativeLayout1);
        System.out.println("relativeLayout1 shows " + layout.getChildCount() + " view(s); the text reads back: " + text.getText());

        onNativeThread(() -> {
            // Premium is the pack at position 1, so manualBuyItem marks it bought without a
            // payment and stamps the last buy date. buyItem on the consumable only starts a
            // purchase flow that nothing completes in this run.
            ofxAndroidGooglePlayBilling billing = new ofxAndroidGooglePlayBilling();
            billing.setPacks(new String[]{"pack.coins", "pack.premium"},
                    new int[]{ofxAndroidGooglePlayBilling.SIT_CONSUMABLE, ofxAndroidGooglePlayBilling.SIT_PREMIUM});
            billing.setItems(new int[]{7}, new String[]{"item.ball"}, new int[]{ofxAndroidGooglePlayBilling.SIT_CONSUMABLE});
            billing.loadBilling();
            billing.buyItem("pack.coins");
            billing.manualBuyItem("pack.premium");
            System.out.println("pack.premium bought: " + billing.isPackBought("pack.premium")
                    + ", last buy date: " + ofxAndroidGooglePlayBilling.getLastBuyDate());

            // This only schedules an alarm; NotificationPublisher would post the notification when
            // the alarm fires, and this run never fires it.
            new OfxAndroidNotification().registerNotification("Match day", "Kick-off soon", "2027-03-01 18:30");
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            System.out.println("Notification alarm set for " + new Date(shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs()));

            // Pairs one emulated device with the default adapter before the manager is built, so
            // pairedDevices has a device to list. The two isBluetoothActive prints bracket
            // turnBluetoothOn.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice ball = adapter.getRemoteDevice("00:00:00:00:00:01");
            shadowOf(ball).setName("Ball");
            shadowOf(adapter).setBondedDevices(Collections.singleton(ball));
            OFXAndroidBluetoothManager bluetooth = new OFXAndroidBluetoothManager();
            System.out.println("Bluetooth active: " + callNative(bluetooth, "isBluetoothActive"));
            callNative(bluetooth, "turnBluetoothOn");
            System.out.println("Bluetooth active: " + callNative(bluetooth, "isBluetoothActive")
                    + ", paired devices: " + callNative(bluetooth, "pairedDevices"));

            // Called from the background thread, as the native side calls it; AppStartTest checks
            // that the same call logs the interstitial as shown.
            activity.fbAdListener.loadInterstitialAd("placement-a");
            return null;
        });
    }
}
