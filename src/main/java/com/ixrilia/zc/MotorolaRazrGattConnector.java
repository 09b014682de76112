/*
 * Connects to a bonded Bluetooth LE button device through a vendor GATT library, builds a button
 * Configuration from the characteristics it finds, and turns input values into button press and
 * release events on a Controller. connect() registers a broadcast receiver, asks for primary
 * services, starts a GATT connection for the matching service and waits on the connector's
 * monitor. The receiver reacts to GATT_CONNECTED by scheduling a characteristic read. It reacts to
 * GATT_CHARACTERISTICS_GET by recording handles, enabling notifications, choosing a layout,
 * setting CONNECTED and waking connect(). The GATT callback then decodes each input value and
 * compares it with the previous bit state. setController must be called before connecting, because
 * the receiver and callback use mController without a null check.
 */
package com.ixrilia.zc;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.motorola.bluetoothle.BluetoothGatt;
import com.motorola.bluetoothle.IBluetoothGattCallback;
import com.ixrilia.internal.AndroidLibUtil;

import java.io.IOException;

class MotorolaRazrGattConnector extends EventAdapter {
	/**
	 * Suffixed with hashCode() in the constructor so log lines from several connectors can be told
	 * apart.
	 */
	private String TAG = "BLE";

	private static final String UUID_ZCP = "5f860120-3f99-11e2-9eac-0002a5d5c51b";
	private static final String UUID_ZCP_INPUT = "0000de01-0000-1000-8000-00805f9b34fb";
	private static final String UUID_ZCP_OUTPUT = "0000de02-0000-1000-8000-00805f9b34fb";
	private static final String UUID_ZCP_INPUT2 = "0000de05-0000-1000-8000-00805f9b34fb";

	/**
	 * Indices into mZcpHandles.
	 */
	private static final int ZCP_INPUT = 0;
	private static final int ZCP_OUTPUT = 1;
	private static final int ZCP_INPUT2 = 2;
	/**
	 * Milliseconds that connect() waits for the receiver to report CONNECTED.
	 */
	private static final int ZCP_CONNECT_TIMER = 10000;

	enum State {
		DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING
	}

	private Controller mController;
	private BluetoothDevice mDevice;
	private BluetoothGatt mGattService;
	private String mName;
	private String mUri;

	/**
	 * Set to CONNECTING in connect(), CONNECTED once characteristics arrive, DISCONNECTING in
	 * disconnect(), and DISCONNECTED on GATT_DISCONNECTED or a failed connect().
	 */
	private State mGattState = State.DISCONNECTED;
	/**
	 * Characteristic handles as strings from the library, indexed by the ZCP_* constants; null
	 * until GATT_CHARACTERISTICS_GET supplies them, and disconnect() does not clear them.
	 */
	private final String[] mZcpHandles = new String[3];
	/**
	 * Last input bitmask; bit n set means button n is held.
	 */
	private int mButtonBitState;
	/**
	 * True from the connection event until GATT_DISCONNECTED, so a disconnection event is fired
	 * only after a connection event.
	 */
	private boolean mConfigCompleted;

	public MotorolaRazrGattConnector(BluetoothDevice device, String uri, String name) {
		boolean isZcSupportedBleDevice = false;
		TAG = TAG + "@" + hashCode();
		// A null Bluetooth class is taken here as the sign of an LE-only device.
		isZcSupportedBleDevice = device.getBluetoothClass() == null;
		Log.i(TAG, "DEV-CHECK: LE=" + isZcSupportedBleDevice);
		if (isZcSupportedBleDevice && device.getBondState() == BluetoothDevice.BOND_BONDED) {
			mDevice = device;
			mUri = uri;
			mName = name;
		} else {
			// Devices that fail the LE check or are not bonded are rejected at construction.
			throw new RuntimeException();
		}
	}

	@Override
	void setController(Controller controller) {
		mController = controller;
	}

	public String getName() {
		return mName;
	}

	public String getUri() throws IOException {
		return mUri;
	}

	public void connect() throws SecurityException, IOException {
		if (mDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
			throw new IOException("Device is not paired.");
		}

		if (mGattState != State.DISCONNECTED) {
			throw new IOException("Already connected.");
		}

		// Falls back to the current activity's application when the library utility has none.
		Application applicationContext = AndroidLibUtil.getApplication();
		if (applicationContext == null) {
			applicationContext = IxriliaActivityManager.getActivity().getApplication();
		}

		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
			filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			filter.addAction("com.motorola.bluetoothle.bluetoothgatt.action.GATT_CONNECTED");
			filter.addAction("com.motorola.bluetoothle.bluetoothgatt.action.GATT_DISCONNECTED");
			filter.addAction("com.motorola.bluetoothle.bluetoothgatt.action.GATT_CHARACTERISTICS_GET");
			filter.addAction("com.motorola.bluetoothle.bluetoothgatt.action.GATT_CHARACTERISTICS_READ");
			filter.addAction("com.motorola.bluetoothle.bluetoothgatt.action.GATT_CHARACTERISTICS_WRITE");
			filter.addAction("com.motorola.bluetoothle.bluetoothgatt.SET_COMPLETE");
			filter.addAction("com.motorola.bluetoothle.bluetoothgatt.GET_COMPLETE");
			// Registered before the connection starts so the GATT_CONNECTED and
			// GATT_CHARACTERISTICS_GET broadcasts that drive the handshake are received.
			applicationContext.registerReceiver(mBroadcastReceiver, filter);

			Log.i(TAG, "Connecting to " + mName);

			// The monitor must be held for wait(); the receiver calls notifyAll() on this same
			// object.
			synchronized (this) {
				mGattService = new BluetoothGatt(applicationContext);
				String[] serviceList = mGattService.getGattPrimaryServices(mDevice);
				if (serviceList == null) {
					throw new IOException("Connection failed.");
				}

				for (int i = 0; i < serviceList.length; i++) {
					Log.i(TAG, "SERVICE:" + serviceList[i]);

					// Only the matching service starts a connection; wait() releases the monitor
					// and returns on notifyAll(), on timeout, or on interruption, which is
					// ignored, after which the state check below decides the outcome.
					if (serviceList[i].equalsIgnoreCase(UUID_ZCP)) {
						mGattState = State.CONNECTING;
						if (mGattService.connectGatt(mDevice, UUID_ZCP, mGattServiceCallback)) {
							try {
								wait(ZCP_CONNECT_TIMER);
							} catch (InterruptedException e) {
							}
						}
					}
				}

				// A timeout leaves the state at CONNECTING, so it counts as failure.
				if (mGattState != State.CONNECTED) {
					throw new IOException("Connection failed.");
				}
			}
		} catch (Exception e) {
			// Every exception, including the IOExceptions thrown above, is replaced by the same
			// message.
			e.printStackTrace();
			throw new IOException("Connection failed.");
		} finally {
			// Cleanup on every failure path; unregistering may throw if the receiver is already
			// gone, so that is ignored, and disconnect() still runs because isConnected() counts
			// CONNECTING. The state is then forced to DISCONNECTED so a later connect() is
			// allowed.
			if (mGattState != State.CONNECTED) {
				try {
					applicationContext.unregisterReceiver(mBroadcastReceiver);
				} catch (Exception e) {
				}
				disconnect();
				mGattState = State.DISCONNECTED;
			}
		}
	}

	/**
	 * CONNECTING counts as connected, which lets disconnect() tear down a half-open link.
	 */
	public boolean isConnected() {
		boolean ret;

		switch (mGattState) {
		case CONNECTED:
		case CONNECTING:
			ret = true;

			break;
		default:
			ret = false;
		}

		return ret;
	}

	/**
	 * Only starts the teardown: the final DISCONNECTED state, the disconnection event and
	 * unregistering the receiver come from the GATT_DISCONNECTED broadcast. Library errors are
	 * ignored.
	 */
	public void disconnect() throws IOException {
		if (!isConnected()) {
			return;
		}
		Log.i(TAG, "Disconnecting from " + mName);

		synchronized (this) {
			try {
				mGattState = State.DISCONNECTING;
				Log.i(TAG, "- invoke close.");
				mGattService.disconnectGatt(mDevice, UUID_ZCP);
			} catch (Exception e) {
			} finally {
				// With mGattService null, pending delayed runnables and sendDigitalOutputReport()
				// do nothing.
				mGattService = null;
			}
		}
	}

	/**
	 * Returns -1 when not connected, 3 without an output handle, 15 when the write fails or
	 * throws, and 0 on success. Only button[0..3] are read, so the array needs at least four
	 * entries; {true,false,true,false} gives 0x05.
	 */
	public int sendDigitalOutputReport(boolean[] button) throws IOException {
		synchronized (this) {
			if ((mGattService == null) || (mGattState != State.CONNECTED)) {
				return -1;
			}
			if (mZcpHandles[ZCP_OUTPUT] == null) {
				return 3;
			}

			byte input = 0;
			for (int i = 0; i < 4; i++) {
				if (button[i] == true) {
					input |= (1 << i);
				}
			}
			byte[] inputData = new byte[1];
			inputData[0] = input;
			Log.i(TAG, "DigitalOutput:" + Integer.toHexString(inputData[0]));

			try {
				if (!mGattService.writeGattCharacteristicValue(mDevice, UUID_ZCP, mZcpHandles[ZCP_OUTPUT], inputData,
						inputData.length)) {
					return 15;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return 15;
			}
		}
	}

	public void setAsyncReadListener(IAsyncReadListener listener) throws IOException {
		throw new IOException();
	}

	public byte[] read(byte[] buffer) throws IOException {
		throw new IOException();
	}

	public void write(byte[] buffer) throws IOException {
		throw new IOException();
	}

	public boolean supportsAsyncReading() throws IOException {
		return false;
	}

	/**
	 * Drives the connection handshake and notices disconnection for mDevice.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.i(TAG, action);
			final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// The receiver also gets ACL broadcasts for other devices, so anything not about
			// mDevice is dropped.
			if (device == null) {
				return;
			} else if (!device.equals(mDevice)) {
				return;
			}

			if ("com.motorola.bluetoothle.bluetoothgatt.action.GATT_CONNECTED".equals(action)) {
				// Late or repeated events outside a connect attempt are ignored.
				if ((mGattService == null) || (mGattState != State.CONNECTING)) {
					return;
				}

				if (intent.getBooleanExtra("com.motorola.bluetoothle.bluetoothgatt.extra.CONNECT_RESULT", false)) {
					// Reads the characteristics 250 ms later on the main looper; the result comes
					// back as GATT_CHARACTERISTICS_GET.
					final Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						public void run() {
							if (mGattService != null) {
								mGattService.readGattCharacteristics(device, UUID_ZCP);
							}
						}
					}, 250);
				} else {
					try {
						Log.i(TAG, "Connection failed.");
						// connect() is not woken here; it fails when its wait times out, because
						// the state is no longer CONNECTED.
						disconnect();
					} catch (Exception e) {
					}
				}
			} else if ("com.motorola.bluetoothle.bluetoothgatt.action.GATT_DISCONNECTED".equals(action)) {
				Log.i(TAG, "Disconnected from " + mName);
				mGattState = State.DISCONNECTED;
				if (mConfigCompleted == true) {
					mController.fire_disconnectionEvent();
					mConfigCompleted = false;
				}

				Application applicationContext = AndroidLibUtil.getApplication();
				if (applicationContext == null) {
					applicationContext = IxriliaActivityManager.getActivity().getApplication();
				}
				applicationContext.unregisterReceiver(mBroadcastReceiver);
			} else if ("com.motorola.bluetoothle.bluetoothgatt.action.GATT_CHARACTERISTICS_READ".equals(action)) {
			} else if ("com.motorola.bluetoothle.bluetoothgatt.action.GATT_CHARACTERISTICS_WRITE".equals(action)) {
			} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
			} else if ("com.motorola.bluetoothle.bluetoothgatt.action.GATT_CHARACTERISTICS_GET".equals(action)) {
				if ((mGattService == null) || (mGattState != State.CONNECTING)) {
					return;
				}

				final String[] gattCharacteristics = intent
						.getStringArrayExtra("com.motorola.bluetoothle.bluetoothgatt.extra.CHARCATERISTICS_UUIDS");
				final String[] txHandle = intent
						.getStringArrayExtra("com.motorola.bluetoothle.bluetoothgatt.extra.CHARCATERISTICS_HANDLE");

				// UUID and handle arrays are paired by index, and the loop length follows the
				// handle array.
				for (int i = 0; i < txHandle.length; i++) {
					if (UUID_ZCP_INPUT.equals(gattCharacteristics[i])) {
						Log.v(TAG, "- INPUT: [" + gattCharacteristics[i] + "]");
						mZcpHandles[ZCP_INPUT] = txHandle[i];
					} else if (UUID_ZCP_OUTPUT.equals(gattCharacteristics[i])) {
						Log.v(TAG, "- OUTPUT: [" + gattCharacteristics[i] + "]");
						mZcpHandles[ZCP_OUTPUT] = txHandle[i];
					} else if (UUID_ZCP_INPUT2.equals(gattCharacteristics[i])) {
						Log.v(TAG, "- INPUT2: [" + gattCharacteristics[i] + "]");
						mZcpHandles[ZCP_INPUT2] = txHandle[i];
					} else {
						Log.v(TAG, "- unknown: [" + gattCharacteristics[i] + "]");
					}
				}

				// Each enabling write is posted 250 ms later on the main looper and skipped if
				// mGattService has been cleared by then.
				if (mZcpHandles[ZCP_INPUT] != null) {
					final Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						public void run() {
							byte[] value = new byte[2];
							// {0x01, 0x00} is the little-endian client characteristic
							// configuration value that enables notifications.
							value[0] = 0x01;
							if (mGattService != null) {
								mGattService.writeGattConfigurationDesc(device, UUID_ZCP, mZcpHandles[ZCP_INPUT], value,
										value.length);
							}
						}
					}, 250);
				}
				if (mZcpHandles[ZCP_INPUT2] != null) {
					final Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						public void run() {
							byte[] value = new byte[2];
							value[0] = 0x01;
							if (mGattService != null) {
								mGattService.writeGattConfigurationDesc(device, UUID_ZCP, mZcpHandles[ZCP_INPUT2], value,
										value.length);
							}
						}
					}, 250);
				}

				Configuration config = new Configuration();

				// Layout follows which input handle exists: INPUT gives 6 buttons even when INPUT2
				// is also present, INPUT2 alone gives 10, and with neither the method returns with
				// the state at CONNECTING, so connect() times out.
				if (mZcpHandles[ZCP_INPUT] != null) {
					Log.d(TAG, "TYPE L2D0604Z");
					config.setModelName("JM1-L2D0604Z");
					config.setPlatformId(10);
					config.setModelId(0);
					config.setFirmwareVersionMajor(1);
					config.setFirmwareVersionMinor(0);
					config.setFirmwareVersionRevision(0);
					config.setButtonCount(6);
					config.setButtonGameAction(0, 188);
					config.setButtonGameAction(1, 189);
					config.setButtonGameAction(2, 190);
					config.setButtonGameAction(3, 191);
					config.setButtonGameAction(4, 192);
					config.setButtonGameAction(5, 193);
					config.setButtonLabel(0, "1");
					config.setButtonLabel(1, "2");
					config.setButtonLabel(2, "3");
					config.setButtonLabel(3, "4");
					config.setButtonLabel(4, "5");
					config.setButtonLabel(5, "6");
				} else if (mZcpHandles[ZCP_INPUT2] != null) {
					Log.d(TAG, "TYPE L2D1000Z");
					config.setModelName("JM1-L2D1000Z");
					config.setPlatformId(10);
					config.setModelId(1);
					config.setFirmwareVersionMajor(1);
					config.setFirmwareVersionMinor(0);
					config.setFirmwareVersionRevision(0);
					config.setButtonCount(10);
					config.setButtonGameAction(0, 188);
					config.setButtonGameAction(1, 189);
					config.setButtonGameAction(2, 190);
					config.setButtonGameAction(3, 191);
					config.setButtonGameAction(4, 192);
					config.setButtonGameAction(5, 193);
					config.setButtonGameAction(6, 194);
					config.setButtonGameAction(7, 195);
					config.setButtonGameAction(8, 196);
					config.setButtonGameAction(9, 197);
					config.setButtonLabel(0, "1");
					config.setButtonLabel(1, "2");
					config.setButtonLabel(2, "3");
					config.setButtonLabel(3, "4");
					config.setButtonLabel(4, "5");
					config.setButtonLabel(5, "6");
					config.setButtonLabel(6, "7");
					config.setButtonLabel(7, "8");
					config.setButtonLabel(8, "9");
					config.setButtonLabel(9, "10");
				} else {
					Log.d(TAG, "TYPE unknown");
					return;
				}

				Log.i(TAG, "Connected to " + mName);
				// Set before notifyAll() so connect() sees CONNECTED when it takes the monitor
				// back.
				mGattState = State.CONNECTED;
				// wakes connect(), which waits on the connector
				synchronized (MotorolaRazrGattConnector.this) {
					MotorolaRazrGattConnector.this.notifyAll();
				}
				mController.setConfiguration(config);
				mController.fire_connectionEvent(config);

				// Cleared so the first input value reports every held button as newly pressed.
				mButtonBitState = 0;
				mConfigCompleted = true;
			}
		}
	};

	/**
	 * Receives input values from the library and forwards them as button changes.
	 */
	private IBluetoothGattCallback.Stub mGattServiceCallback = new IBluetoothGattCallback.Stub() {

		@Override
		public void indicationGattCb(BluetoothDevice device, String uuid, String handle, String[] value)
				throws RemoteException {
			Log.i(TAG, "IndicationGatt");
			// Only values from the recorded input handles are handled.
			if ((mZcpHandles[ZCP_INPUT] == null || !mZcpHandles[ZCP_INPUT].equals(handle))
					&& (mZcpHandles[ZCP_INPUT2] == null || !mZcpHandles[ZCP_INPUT2].equals(handle))) {
				return;
			}
			int digitalInput = 0;
			try {
				// The first string is parsed as hex, so "05" gives buttons 0 and 2; a parse
				// failure leaves 0, which releases every held button.
				digitalInput = Integer.parseInt(value[0], 16);
			} catch (NumberFormatException e) {
			}
			updateDigitalInput(digitalInput);
		}

		@Override
		public void notificationGattCb(BluetoothDevice device, String uuid, String handle, byte[] value)
				throws RemoteException {
			Log.i(TAG, "NotificationGatt");
			if ((!handle.equals(mZcpHandles[ZCP_INPUT])) && (!handle.equals(mZcpHandles[ZCP_INPUT2]))) {
				return;
			}
			int digitalInput = 0;
			int shiftDigit = 0;
			// Bytes are combined little-endian: {0x03, 0x01} gives 0x0103, that is buttons 0, 1
			// and 8.
			for (int i = 0; i < value.length; i++) {
				digitalInput += (value[i] & 0xff) << shiftDigit;
				shiftDigit += 8;
			}
			updateDigitalInput(digitalInput);
		}

		// Compares each of the 32 bits with mButtonBitState and fires a press for each bit that
		// went from 0 to 1 and a release for each that went from 1 to 0. For example, old 0x03 and
		// new 0x06 give a press of button 2 and a release of button 0.
		private void updateDigitalInput(int digitalInput) {
			Log.i(TAG, "DigitalInput:" + Integer.toHexString(digitalInput));

			for (int bit = 0; bit < 32; bit++) {
				int mask = (1 << bit);

				if ((mask & digitalInput) != 0) {
					if ((mask & mButtonBitState) == 0) {
						mController.fire_buttonPressed(bit);
					}
				} else if ((mask & mButtonBitState) != 0) {
					mController.fire_buttonReleased(bit);
				}
			}

			// Stored afterwards so the next value is compared against this one.
			mButtonBitState = digitalInput;
		}
	};

}
