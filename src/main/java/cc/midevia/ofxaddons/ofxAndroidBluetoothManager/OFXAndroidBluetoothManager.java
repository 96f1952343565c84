/*
 * Wraps a BluetoothConnection and exposes turning the radio on and off, visibility, paired and
 * scanned device lists, connecting by index, and sending and reading messages. The connection
 * object is created lazily, and only inside isBluetoothActive, so that call must come before any
 * other method that uses the field. Device lists are flattened into one string, and connectDevice
 * takes a single index running over paired devices first and then scanned ones.
 */
package cc.midevia.ofxaddons.ofxAndroidBluetoothManager;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import cc.midevia.OFAndroidObject;

import istanbul.gamelab.Bluetooth.BluetoothConnection;

public class OFXAndroidBluetoothManager extends OFAndroidObject {

	BluetoothConnection bluetooth;
	/**
	 * Builds the connection on first use from the activity inherited from OFAndroidObject.
	 */
	private boolean isBluetoothActive(){
		if(bluetooth == null)
			bluetooth = new BluetoothConnection(activity);
		return bluetooth.isBluetoothActive();
	}

	private void turnBluetoothOn(){
		bluetooth.turnOn();
	}

	private void turnBluetoothOff(){
		bluetooth.turnOff();
	}

	private void setBluetoothVisible(){
		bluetooth.setVisible();
	}

	//PAIRED DEVICES
	private String pairedDevices(){
		// Each entry is followed by "|", so two devices "a" and "b" give "a|b|" and no devices
		// give an empty string.
		String devices = "";
		for (String bt : bluetooth.pairedDevices()) {
			devices += bt;
			devices += "|";
		}
		return devices;
	}

	//DISCOVER BLUETOOTH DEVICES
	private void scanBluetoothDevices(){
		bluetooth.discoverDevices();
	}
	private String getScannedDevices(){
		String devices = "";
		for (String bt : bluetooth.getNonPairedDevicesArray()) {
			devices += bt;
			devices += "|";
		}
		return devices;
	}
	private boolean isScanning(){
		return bluetooth.isScanning();
	}

	//CONNECT DEVICE AND SEND MESSAGE
	private void connectDevice(int position){
		BluetoothDevice device;
		// Indices below the paired count select a paired device; larger ones are offset past them.
		// For example, with 3 paired devices, position 4 selects scanned device 1.
		if(position < bluetooth.pairedDevices().size()){
			Log.e("connect paired", String.valueOf(position)+bluetooth.pairedDevices().get(position));
			device = bluetooth.getPairedDevices().get(position);
		}
			
		else {
			Log.e("connect nonpaired", String.valueOf(position)+bluetooth.getNonPairedDevicesArray().get(position-bluetooth.pairedDevices().size()));
			device = bluetooth.getNonPairedDevices().get(position-bluetooth.pairedDevices().size());
		}
		bluetooth.connectDevice(device, false);
	}
	private void disconnect(){
		bluetooth.disconnect();
	}
	private void sendMessage(String msg){
		Log.e("Send", msg);
		bluetooth.sendMessage(msg);
	}
	private String readMessages(){
		return bluetooth.readMessages();
	}
	private int getConnectionState(){
		return bluetooth.getConnectionState();
	}

	@Override
	protected void appPause() {
	}

	@Override
	protected void appResume() {	
	}

	@Override
	protected void appStop() {
	}
}
