package com.ixrilia.zc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class when loaded attempts to a class in Motorola BTLE add on or a class
 * in Samsung BTLE. If it finds one it will act as a factory for the IStreamConnector
 * for that classif asked to create an instance. If it cannot find either or if the 
 * asking to create an instance for a none supported classit returns null.
 */
class LowEnergyConnectorFactory {
	/** Low energy API enabled versions of the Android device */
	static enum DeviceType {
		UNKNOWN, MOTOROLA_ICS, MOTOROLA_GB, SAMSUNG, HTC, STANDARD_ANDROID
	};

	/** The URI prefix for connection requests */
	private static final String URI_PREFIX = "btspp:";

	/**
	 * The TAG used in logging
	 */
	static final String TAG = "BLE";

	/**
	 * One of the low energy versions of the android platform supported by this
	 * class
	 */
	private static DeviceType mDeviceType = DeviceType.UNKNOWN;

	/**
	 * Try find out what version this phone/android is.
	 * 
	 * @return supported or non-supported if this class can return a low energy
	 *         connector
	 */
	static final DeviceType getDeviceType() {
		if (mDeviceType != DeviceType.UNKNOWN) {
			return mDeviceType;
		}
		try {
			Class.forName("com.motorola.bluetoothle.BluetoothGatt");
			// We need to check if it is a Motorola ICS.
			try {
				Class<?> charClass = Class.forName("android.bluetooth.BluetoothGattService");
				// The ICS add-on's BluetoothGattService declares both of these methods.
				charClass.getDeclaredMethod("discoverCharacteristics", (Class[]) null);
				charClass.getDeclaredMethod("getCharacteristics", (Class[]) null);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Log.i(TAG, "FOUND MOTOROLA ICS ADD-ON SDK");
					mDeviceType = DeviceType.MOTOROLA_ICS;
					return mDeviceType;
				}
			} catch (NoSuchMethodException err) {
			} catch (ClassNotFoundException err) {
			}
			// Check for the Motorola GB add-on classes.
			Class.forName("android.server.BluetoothGattService");
			Class.forName("com.motorola.bluetoothle.IBluetoothGattCallback");
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
				// Only supported by Motorola
				Log.i(TAG, "FOUND MOTOROLA GB ADD-ON SDK");
				mDeviceType = DeviceType.MOTOROLA_GB;
				return mDeviceType;
			}
		} catch (ClassNotFoundException err) {
		}
		try {
			Class.forName("com.samsung.bluetoothle.BluetoothLEClientProfile");
			Log.i(TAG, "FOUND SAMSUNG BLUETOOTH LE");
			mDeviceType = DeviceType.SAMSUNG;
			return mDeviceType;
		} catch (ClassNotFoundException err) {
			mDeviceType = DeviceType.STANDARD_ANDROID;  
			Log.i(TAG,"Not found low energy module.");
			return mDeviceType;
		}
	}

	/**
	 * 
	 * @param address
	 *            the bluetooth address of the remote server encoded in a btspp
	 *            uri
	 * @param friendlyName
	 *            passed on to the connector's constructor
	 * @return Either null if connection could not be made; otherwise an
	 *         IStreamConnector connected to the remote bluetooth server
	 */
	public static IStreamConnector createInstance( String address, String friendlyName ) {
		// We make sure that this uri actually stores a bluetooth device 
		// connection request.
		if (address == null || !address.regionMatches(true, 0, URI_PREFIX, 0, URI_PREFIX.length())) {
			return null;
		}
		//We get the phones blue tooth adapter. We if we can't load it or are not 
		// running then say we cant load it.
		final BluetoothAdapter bluetooth = AndroidDeviceFactory.getBluetoothAdapter();
		if (bluetooth == null || !bluetooth.isEnabled()) {
			return null;
		}
		
		// We now extract first the address from the URI Ex: 
		// btspp://001122334455;authenticate=false;authorize=false;master=false;name=Ixrilia - R
		String strBluetoothAddress = null;
		try {
			// Skipping the prefix and the two slashes
			int start = URI_PREFIX.length() + 2;
			StringBuffer sb = new StringBuffer();
			int addressLength= 12; // 6 bytes in hex
			for (int c = 0; c < addressLength / 2; c++) {
				sb.append(address.substring(start, start + 2));
				if (c < (addressLength / 2)-1)
					sb.append(":");
				start += 2;
			}
			strBluetoothAddress = sb.toString().toUpperCase();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		if (strBluetoothAddress == null) {
			return null;
		}
		BluetoothDevice ref = bluetooth.getRemoteDevice(strBluetoothAddress);
		if (ref == null) {
			return null;
		}
		Class<?> classOverlay = null;
		try { 
			// We work out the class that should contain a method inside it 
			// for creating an instance of IStreamConnector
			classOverlay = null;
			DeviceType currentDevice = getDeviceType();
			switch (currentDevice) {
			case MOTOROLA_ICS:
				classOverlay = Class.forName("com.ixrilia.zc.MotorolaIcsGattConnector");
				break;
			case MOTOROLA_GB:
				classOverlay = Class.forName("com.ixrilia.zc.MotorolaRazrGattConnector");
				break;
			case SAMSUNG:
				classOverlay = Class.forName("com.ixrilia.zc.SamsungGattConnector");
				break;
			}
			if (classOverlay ==null)
				return null;
		} catch (Exception err) {
			return null;
		}
		EventAdapter adapter;
		try {
			Constructor<?> c = classOverlay.getDeclaredConstructor(new Class[] { BluetoothDevice.class, String.class, String.class });
			adapter = (EventAdapter) c.newInstance(new Object[] { ref, address, friendlyName});
		} catch (Exception err) {
			return null;
		}    
		Log.i(TAG, "Created:" + adapter);
		return adapter;
	}

	/**
	 * Calls a vendor method that the framework's class may not have, such as
	 * BluetoothDevice.getDeviceType of the vendor LE stacks.
	 * 
	 * @return the method's result, or absent when the target has no public
	 *         method of that name taking that many arguments
	 */
	static Object callHidden(Object target, String name, Object absent, Object... args) {
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				try {
					return m.invoke(target, args);
				} catch (InvocationTargetException e) {
					if (e.getCause() instanceof RuntimeException) {
						throw (RuntimeException) e.getCause();
					}
					throw new RuntimeException(e.getCause());
				} catch (IllegalAccessException e) {
					return absent;
				}
			}
		}
		return absent;
	}

}
