/*
 * Bluetooth LE input device whose connection is driven by GATT callbacks. setBluetoothDevice opens
 * the link with mGattCallback. A connect event requests service discovery and calls onConnect.
 * Successful discovery stores the service list and calls onServicesDiscovered. Characteristic
 * reads and notifications both go to onData. A disconnect calls onDisconnect and then reconnects
 * on the same Gatt object. Subclasses supply behaviour by overriding these empty hooks. Init must
 * run before setBluetoothDevice, because the connection uses mManager's context.
 */
package com.cyveto.zenralia.input.base;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

public class ZenraliaBLE extends ZenraliaInputBase{
	private static final String TAG = "ZenraliaBLE";
	
	protected BluetoothDevice mBluetoothDevice;
	protected BluetoothGatt mBluetoothGatt;
	/**
	 * Set only after a successful discovery, and null until then.
	 */
	protected List<BluetoothGattService> mBluetoothGattServiceList;
	
	protected final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.i(TAG, "Connected to GATT server.");
				// Attempts to discover services after successful connection.
				Log.i(TAG, "Attempting to start service discovery:"
						+ mBluetoothGatt.discoverServices());
				// onConnect runs right after discovery is only requested, so services are not
				// available yet; code that needs them belongs in onServicesDiscovered.
				onConnect();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.i(TAG, "Disconnected from GATT server.");
				onDisconnect();
				// onDisconnect runs before the reconnect request, so subclasses see every drop.
				// Reconnection reuses the same Gatt object.
				mBluetoothGatt.connect();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mBluetoothGattServiceList = mBluetoothGatt.getServices();
				ZenraliaBLE.this.onServicesDiscovered();
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
				// A failed discovery tears the link down through _Disconnect, which touches the
				// Gatt only while mbIsDeviceConnect is true.
				_Disconnect();
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Failed reads are dropped without reaching onData.
				onData(characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			Log.w(TAG, "onCharacteristicChanged");
			// Notifications and explicit reads share onData, so subclasses parse both the same
			// way.
			onData(characteristic);
		}
	};	
	
	public ZenraliaBLE(){
		super();
		// This puts a DeviceType code in mType, so mType is never TYPE_HID and getConfig's
		// wildcard fallback does not apply. mDeviceType stays unknown, so the config is looked up
		// by device name.
		mType = DeviceType.DEVICE_TYPE_ZENRALIA_BLE;
	}
	
	@Override
	public void Init(String device, String id, String connection, Object context) {
		// The context argument is dropped. super.Init sets mManager, which setBluetoothDevice
		// needs.
		super.Init(device, id, connection, null);

	}
	
	public void setBluetoothDevice(BluetoothDevice device) {
		mBluetoothDevice = device;
		// autoConnect false asks for a direct connection attempt. Results arrive in mGattCallback.
		mBluetoothGatt = mBluetoothDevice.connectGatt(mManager.getCurrentContext(), false, mGattCallback);
	}
	
	/**
	 * 服务发现成功后回调，供子类重写
	 */
	protected void onServicesDiscovered(){
	}
	
	protected void onConnect(){
		
	}
	
	protected void onDisconnect(){
		
	}
	
	protected void onData(BluetoothGattCharacteristic characteristic){
		
	}
	

	/**
	 * Enables or disables notification on a give characteristic.
	 * 
	 * @param characteristic
	 *            Characteristic to act on.
	 * @param enabled
	 *            If true, enable notification. False otherwise.
	 */
	protected void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
	}
	
	public void readCharacteristic(BluetoothGattCharacteristic characteristic){
		if (mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		// The value arrives asynchronously in onCharacteristicRead and then reaches onData.
		mBluetoothGatt.readCharacteristic(characteristic);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		return false;
	}

	@Override
	protected boolean _Connect() {
		// Only the flag is set here; the GATT link itself is opened by setBluetoothDevice.
		mbIsDeviceConnect = true;
		return true;
	}

	@Override
	protected boolean _Disconnect() {
		if (mbIsDeviceConnect) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
		}
		mbIsDeviceConnect = false;
		return true;
	}

	@Override
	protected void _initAxes() {		
	}

	protected String Bytes2HexString(byte[] b) {
		// Returns null for null or empty input.
		if (b == null || b.length <= 0) {
			return null;
		}
		StringBuilder ret = new StringBuilder(b.length);
		for (int i = 0, n = b.length; i < n; i++) {
			// Each byte becomes two upper-case hex digits and a space, so {0x0A, 0xFF} gives "0A
			// FF " with a trailing space.
			ret.append(String.format("%02X ", b[i]));
		}
		return ret.toString();
	}

	/**
	 * 返回长度为2的byte 数组中对应的 short 值（低字节在前），长度不为2时返回0
	 */
	public static short twobytes2short(byte[] s) {
		short result = 0;

		// Any length other than 2 returns 0.
		if (s.length == 2) {
			short s0 = s[0];
			short s1 = s[1];
			s1 <<= 8;
			// Masking keeps sign extension out of the low byte. For example, {0x34, 0x12} gives
			// 0x0034 | 0x1200 = 0x1234 (4660), and {0xFF, 0x00} gives 255 rather than -1.
			result = (short) ((s0 & 0xff) | (s1 & 0xff00));

		}
		return result;
	}
	
	@Override
	public boolean dispatchGenericMotionEvent(int axis, float min, float max, float curPos) {
		// The first translation that returns true wins. mAxisTranslationList is filled by getConfig
		// during Connect and stays null when the map has no entry for this device.
		if (mAxisTranslationList == null) return false;
		// The list order decides priority, and each translation reports to mManager under
		// mUniqueName.
		for (AxisTranslation axisTranslation : mAxisTranslationList) {
			if(true == axisTranslation.dispatchGenericMotionEvent(axis, min, max, curPos, mManager, mUniqueName)) return true; 
		}
		return false;
	}
}
