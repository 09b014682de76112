package com.cyveto.zenralia.input.base;

import android.app.Activity;

import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.bluetooth.HIDSpecial;
import com.cyveto.zenralia.input.bluetooth.Zenralia2;
import com.cyveto.zenralia.input.bluetooth.Zenralia3;
import com.cyveto.zenralia.input.bluetooth.Zenralia5;

/**
 * Base of the device factories: each finds the devices of one connection (mConnection) and hands
 * them to the current manager.
 */
public abstract class ZenraliaInputDeviceFactory {
	protected String mConnection = null;

	public abstract void StartScan(Activity activity);

	public abstract void StopScan(Activity activity);

	public abstract void Scan();

	public abstract void ReconnectSpp(Activity activity);

	/**
	 * Called after the input map is loaded, before scanning starts. The factories read the map
	 * when they create a device, so there is nothing to keep here.
	 */
	public void ConfigFactory() {
	}

	/**
	 * A new device object for the Bluetooth names the factories know, else null.
	 */
	public ZenraliaInputBase GetDevice(String bluetoothName) {
		if ("Zenralia".equals(bluetoothName)) {
			return new Zenralia2();
		} else if ("Zenralia3".equals(bluetoothName)) {
			return new Zenralia3();
		} else if ("Zenralia4-A".equals(bluetoothName)) {
			// the Zenralia4 speaks the Zenralia3 protocols
			Zenralia3 zenralia4 = new Zenralia3();
			zenralia4.mDeviceType = DeviceType.DEVICE_TYPE_ZENRALIA4;
			return zenralia4;
		} else if ("zenralia5_BL".equals(bluetoothName)) {
			return new Zenralia5();
		} else if ("VR-BOX".equals(bluetoothName)) {
			return new HIDSpecial();
		}
		return null;
	}

	public boolean IsConnected(String name) {
		return ZenraliaInputManager.getCurrentZenraliaInputManagerSlave().IsConnected(name);
	}
}
