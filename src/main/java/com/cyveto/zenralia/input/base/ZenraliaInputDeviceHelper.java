package com.cyveto.zenralia.input.base;

import android.bluetooth.BluetoothDevice;
import android.view.InputDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Names and lists of the input devices the system has.
 */
public class ZenraliaInputDeviceHelper {

	/**
	 * The device name and its descriptor, which stays the same across reconnects; "" for no device.
	 */
	public static String getUniqueName(InputDevice device) {
		if (device == null) {
			return "";
		}
		return device.getName() + "/" + device.getDescriptor();
	}

	/**
	 * The device name and its address; "" for no device.
	 */
	public static String getUniqueName(BluetoothDevice device) {
		if (device == null) {
			return "";
		}
		return device.getName() + "/" + device.getAddress();
	}

	public static List<InputDevice> getInputDeviceList(String name) {
		List<InputDevice> list = new ArrayList<InputDevice>();
		for (InputDevice device : getAllInputDeviceList()) {
			if (device.getName().equals(name)) {
				list.add(device);
			}
		}
		return list;
	}

	public static List<InputDevice> getAllInputDeviceList() {
		List<InputDevice> list = new ArrayList<InputDevice>();
		for (int id : InputDevice.getDeviceIds()) {
			InputDevice device = InputDevice.getDevice(id);
			if (device != null) {
				list.add(device);
			}
		}
		return list;
	}
}
