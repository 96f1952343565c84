// Stand-in for istanbul.gamelab's BluetoothConnection (served by no registry): a small working
// replacement over android.bluetooth with only the members the Bluetooth addon calls. It talks to
// a device over an RFCOMM socket to the Serial Port Profile, a thread collecting what arrives.
package istanbul.gamelab.Bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothConnection {
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    private static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Activity activity;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /** Devices found by the last scan, in the order they were found. */
    private final List<BluetoothDevice> nonPairedDevices = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private BluetoothSocket socket;
    private volatile int state = STATE_NONE;

    public BluetoothConnection(Activity activity) {
        this.activity = activity;
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device.getBondState() != BluetoothDevice.BOND_BONDED && !nonPairedDevices.contains(device)) {
                    nonPairedDevices.add(device);
                }
            }
        }, new IntentFilter(BluetoothDevice.ACTION_FOUND));
    }

    public boolean isBluetoothActive() {
        return adapter != null && adapter.isEnabled();
    }

    public void turnOn() {
        adapter.enable();
    }

    public void turnOff() {
        adapter.disable();
    }

    /** Asks the user to make this device discoverable. */
    public void setVisible() {
        activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE));
    }

    /** Sorted by address, so that every call gives the same order. */
    public List<BluetoothDevice> getPairedDevices() {
        List<BluetoothDevice> devices = new ArrayList<>(adapter.getBondedDevices());
        devices.sort(Comparator.comparing(BluetoothDevice::getAddress));
        return devices;
    }

    public List<String> pairedDevices() {
        return describe(getPairedDevices());
    }

    /** Starts a new scan; the devices it finds are added as their broadcasts arrive. */
    public void discoverDevices() {
        nonPairedDevices.clear();
        adapter.cancelDiscovery();
        adapter.startDiscovery();
    }

    public boolean isScanning() {
        return adapter.isDiscovering();
    }

    public List<BluetoothDevice> getNonPairedDevices() {
        return new ArrayList<>(nonPairedDevices);
    }

    public List<String> getNonPairedDevicesArray() {
        return describe(nonPairedDevices);
    }

    private static List<String> describe(List<BluetoothDevice> devices) {
        List<String> descriptions = new ArrayList<>();
        for (BluetoothDevice device : devices) {
            descriptions.add(device.getName() + " " + device.getAddress());
        }
        return descriptions;
    }

    /**
     * Blocks until connected or failed. Unless keepScanning, a running scan is stopped first, as it
     * slows the connection down.
     */
    public synchronized void connectDevice(BluetoothDevice device, boolean keepScanning) {
        disconnect();
        if (!keepScanning) {
            adapter.cancelDiscovery();
        }
        state = STATE_CONNECTING;
        try {
            socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE);
            socket.connect();
        } catch (IOException e) {
            Log.e("BluetoothConnection", "Can't connect to " + device.getAddress() + ": " + e);
            disconnect();
            return;
        }
        state = STATE_CONNECTED;
        final BluetoothSocket connected = socket;
        Thread reader = new Thread(() -> read(connected));
        reader.setDaemon(true);
        reader.start();
    }

    private void read(BluetoothSocket connected) {
        byte[] buffer = new byte[1024];
        try {
            InputStream in = connected.getInputStream();
            for (int count; (count = in.read(buffer)) != -1; ) {
                synchronized (received) {
                    received.write(buffer, 0, count);
                }
            }
        } catch (IOException e) {
            Log.i("BluetoothConnection", "Connection closed: " + e);
        }
        synchronized (this) {
            if (socket == connected) {
                disconnect();
            }
        }
    }

    public synchronized void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e("BluetoothConnection", "Can't close the connection: " + e);
            }
            socket = null;
        }
        state = STATE_NONE;
    }

    public void sendMessage(String message) {
        BluetoothSocket connected = socket;
        if (connected == null || state != STATE_CONNECTED) {
            Log.e("BluetoothConnection", "Not connected: message dropped");
            return;
        }
        try {
            connected.getOutputStream().write(message.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("BluetoothConnection", "Can't send: " + e);
            disconnect();
        }
    }

    /** What the device has sent since the last call. */
    public String readMessages() {
        synchronized (received) {
            String messages = new String(received.toByteArray(), StandardCharsets.UTF_8);
            received.reset();
            return messages;
        }
    }

    public int getConnectionState() {
        return state;
    }
}
