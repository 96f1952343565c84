/*
 * Exercises the bluetooth addon against Robolectric's emulated adapter, calling each method by
 * name from a background thread as the native code would. Setup pairs two devices. The tests then
 * switch the radio on and off, list paired and scanned devices, open a socket to a paired device
 * to send and read text, and connect to a scanned device by position.
 */
package cc.midevia.ofxaddons.ofxAndroidBluetoothManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import cc.midevia.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

public class BluetoothTest extends AppTest {
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final OFXAndroidBluetoothManager bluetooth = new OFXAndroidBluetoothManager();

    private BluetoothDevice device(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** The radio reports a device nearby. */
    private void found(BluetoothDevice device) {
        // Sends the broadcast the system sends when discovery finds a device. Idling the main
        // looper delivers it to the addon's receiver before the test reads the scanned list.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object call(String method, Object... args) throws Exception {
        // Every call goes through onNativeThread, so UI work that the addon posts runs on the
        // idling main looper before the result comes back.
        return onNativeThread(() -> callNative(bluetooth, method, args));
    }

    @Before
    public void radio() throws Exception {
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(
                device("00:00:00:00:00:02", "Goal"), device("00:00:00:00:00:01", "Ball"))));
        call("isBluetoothActive");
    }

    @Test
    public void turnsOnOffAndAsksToBeVisible() throws Exception {
        call("turnBluetoothOn");
        assertTrue((Boolean) call("isBluetoothActive"));
        call("turnBluetoothOff");
        assertFalse((Boolean) call("isBluetoothActive"));
        call("setBluetoothVisible");
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void listsPairedAndScannedDevices() throws Exception {
        // Each device appears as name, a space, then address, and each entry ends with a bar. The
        // expected string puts Ball before Goal even though the bonded set is a HashSet.
        assertEquals("Ball 00:00:00:00:00:01|Goal 00:00:00:00:00:02|", call("pairedDevices"));
        call("scanBluetoothDevices");
        assertTrue((Boolean) call("isScanning"));
        found(device("00:00:00:00:00:03", "Whistle"));
        // Scanned devices use the same name, space, address, bar format as paired ones, and the
        // paired two are not repeated here.
        assertEquals("Whistle 00:00:00:00:00:03|", call("getScannedDevices"));
    }

    @Test
    public void talksToAPairedDevice() throws Exception {
        // Position 1 picks Goal, the second entry in the paired listing, so positions count from 0
        // in that order, and the log line leads with the position. Connection state 2 means
        // connected here, and 0 means disconnected after disconnect.
        call("connectDevice", 1);
        assertEquals("1Goal 00:00:00:00:00:02", ShadowLog.getLogsForTag("connect paired").get(0).msg);
        assertEquals(2, call("getConnectionState"));

        // The test relies on the emulated device handing back the socket the addon opened,
        // whatever UUID is asked for. That way its streams are the ones the addon writes to and
        // reads from.
        BluetoothSocket socket = adapter.getRemoteDevice("00:00:00:00:00:02").createRfcommSocketToServiceRecord(UUID.randomUUID());
        call("sendMessage", "kick");
        byte[] sent = new byte[4];
        assertEquals(4, shadowOf(socket).getOutputStreamSink().read(sent));
        assertEquals("kick", new String(sent, "UTF-8"));

        shadowOf(socket).getInputStreamFeeder().write("goal".getBytes("UTF-8"));
        shadowOf(socket).getInputStreamFeeder().flush();
        String read = "";
        // Incoming bytes are picked up on the addon's own schedule, so the test polls readMessages
        // up to 2000 times with at least 2 ms between tries, about 4 s at least, until text
        // arrives.
        for (int i = 0; i < 2000 && read.isEmpty(); i++) {
            Thread.sleep(2);
            read = (String) call("readMessages");
        }
        assertEquals("goal", read);

        call("disconnect");
        assertEquals(0, call("getConnectionState"));
    }

    @Test
    public void positionsPastThePairedDevicesConnectToScannedOnes() throws Exception {
        call("scanBluetoothDevices");
        found(device("00:00:00:00:00:03", "Whistle"));
        // Position 2 lies past the two paired devices at 0 and 1, so it lands on the first scanned
        // device, Whistle. Connecting also ends the scan, as isScanning then reports false.
        call("connectDevice", 2);
        assertEquals("2Whistle 00:00:00:00:00:03", ShadowLog.getLogsForTag("connect nonpaired").get(0).msg);
        assertEquals(2, call("getConnectionState"));
        assertFalse((Boolean) call("isScanning"));
    }
}
