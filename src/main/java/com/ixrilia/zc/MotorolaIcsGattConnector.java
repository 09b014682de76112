/*
 * Drives a bonded Bluetooth Low Energy button controller through a GATT API that the platform
 * exposes only through hidden methods and broadcasts, and reports its buttons to a Controller.
 * connect() registers a broadcast receiver, asks the device for the service with UUID_ZCP, and
 * blocks on this object until the profile callback reports success or the ten-second wait runs
 * out. The receiver builds the GATT service wrapper, then starts characteristic discovery once the
 * link is up. The discovery callback sorts the handles, turns on input reports, builds a
 * Configuration, marks the connector CONNECTED and wakes connect(). Later value notifications
 * become button press and release events, and output reports are written to the output handle. The
 * connector's monitor and mGattState are shared by connect(), disconnect(),
 * sendDigitalOutputReport() and the binder callbacks.
 */
package com.ixrilia.zc;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.IBluetoothGattProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.util.Log;

import com.ixrilia.internal.AndroidLibUtil;

import java.io.IOException;

/**
 * The ACL and GATT broadcasts and the binder callbacks all run on other threads, so they read and
 * change mGattState and mGattService under this object's monitor.
 */
class MotorolaIcsGattConnector extends EventAdapter {
	/**
	 * Only CONNECTED means discovery and setup finished. isConnected() also counts CONNECTING as
	 * connected, so disconnect() still tears down a connection that is half set up.
	 */
	enum State {
		DISCONNECTED,
		CONNECTING,
		CONNECTED,
		DISCONNECTING
	}

	/**
	 * Service UUID passed to the hidden getGattServices call in connect(). Discovered
	 * characteristics are sorted by comparing their UUID strings with the three constants below.
	 */
	private static final String UUID_ZCP = "5f860120-3f99-11e2-9eac-0002a5d5c51b";
	private static final String UUID_ZCP_INPUT = "0000de01-0000-1000-8000-00805f9b34fb"; // JM1-L2D0604Z
	private static final String UUID_ZCP_INPUT2 = "0000de05-0000-1000-8000-00805f9b34fb"; // JM1-L2D1000Z
	private static final String UUID_ZCP_OUTPUT = "0000de02-0000-1000-8000-00805f9b34fb";

	/**
	 * Upper bounds for connect() waiting on setup and for sendDigitalOutputReport() waiting on its
	 * write confirmation.
	 */
	private static final int ZCP_CONNECT_TIMER = 10*1000; // milliseconds
	private static final int ZCP_OUTPUT_TIMER = 1000; // milliseconds

	/**
	 * Slots in mZcpHandles, one for each characteristic kind the discovery callback recognises.
	 */
	private static final int ZCP_INPUT = 0;
	private static final int ZCP_OUTPUT = 1;
	private static final int ZCP_INPUT2 = 2; // JM1-L2D1000Z
	
	/**
	 * Made unique per instance by the constructor, which appends the hash code.
	 */
	private String TAG = "BLE";
	private BluetoothDevice mDevice;
	private String mUri;
	private String mName;
	private BluetoothGattService mGattService;
	private Controller mController;

	/**
	 * Set only after a Configuration has been delivered, so an ACL disconnect fires a
	 * disconnection event only for a connection that fully finished setup.
	 */
	private boolean mConfigCompleted;
	/**
	 * Button bitmask from the last input report, one bit per button index. It is reset to 0 on
	 * each successful setup.
	 */
	private int mButtonBitState;
	private State mGattState = State.DISCONNECTED;
	/**
	 * Characteristic handles, indexed by ZCP_INPUT, ZCP_OUTPUT and ZCP_INPUT2. A slot stays null
	 * when discovery did not find that UUID.
	 */
	private final String[] mZcpHandles = new String[3];
	/**
	 * Set by onSetCharacteristicValueResult and read by sendDigitalOutputReport to tell a
	 * confirmed write from a timeout.
	 */
	private boolean mWriteCompleted;

	/**
	 * Registered in connect() and unregistered either by connect()'s cleanup after a failure or by
	 * this receiver itself on ACL disconnect.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			Log.i(TAG, action);
			// Broadcasts carry the device they concern. Comparing against mDevice keeps a second
			// connector or another peripheral from driving this one.
			if (device == null || !device.equals(mDevice)) {
				// ignore intents for other devices
				return;
			}
			if ("android.bluetooth.device.action.GATT".equals(action)) {
				synchronized (MotorolaIcsGattConnector.this) {
					// Acts only on the first GATT broadcast of a connect attempt. A repeat
					// broadcast, or one arriving after a timeout or disconnect, is ignored.
					if (mGattService != null || mGattState != State.CONNECTING) {
						return;
					}
					try {
						// The first element of the string array is used as the service path for
						// the wrapper. A missing array is treated as a failed connection.
						String extras[] = intent.getStringArrayExtra("android.bluetooth.device.extra.GATT");
						ParcelUuid uuid = intent.getParcelableExtra(BluetoothDevice.EXTRA_UUID);
						if (extras != null) {
							Log.i(TAG, "Start: UUID:" + uuid.toString());
							mGattService = new BluetoothGattService(device,
									uuid,
									extras[0],
									mGattServiceCallback);
						} else {
							Log.i(TAG, "Connection failed.");
							// Tears down while still holding the monitor, which disconnect()
							// re-enters. Because the state is not CONNECTED, connect() reports
							// failure once its wait ends.
							disconnect();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
				// This device has already been connected. Discovery could be started immediately.
				synchronized (MotorolaIcsGattConnector.this) {
					// Discovery needs the wrapper that the GATT broadcast creates. If the ACL
					// broadcast arrives first, nothing is started here.
					if (mGattService == null || mGattState != State.CONNECTING) {
						return;
					}
					mGattService.discoverCharacteristics();
				}
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
				// This device could have been disconnected accidentally.
				Log.i(TAG, "Disconnected from " + mName);
				try {
					disconnect(); // closes the GATT service, so a later connect sets up a new one
				} catch (IOException e) {
				}
				// disconnect() leaves the state at DISCONNECTING, so it is reset here to let a
				// later connect() proceed.
				mGattState = State.DISCONNECTED;
				if (mConfigCompleted) {
					mController.fire_disconnectionEvent(); // unexpectedly
					mConfigCompleted = false;
				}
				Application app = AndroidLibUtil.getApplication();
				if (app == null) {
					app = IxriliaActivityManager.getActivity().getApplication();
				}
				// The receiver removes itself, so each connect() registers a fresh one.
				app.unregisterReceiver(this);
			} else if ("android.bleutooth.device.action.GATT_SERVICE".equals(action)) {
			} else if ("android.bleutooth.device.action.GATT_SERVICES_CHANGED".equals(action)) {
			}
		}
	};

	/*
	 * GATT profile callback
	 */
	private IBluetoothGattProfile.Stub mGattServiceCallback = new IBluetoothGattProfile.Stub() {
		// Runs after discoverCharacteristics() and carries out the whole setup. If neither input
		// characteristic is found, it returns without reaching CONNECTED, and connect() then times
		// out and cleans up.
		@Override
		public void onDiscoverCharacteristicsResult(String path, boolean result) throws RemoteException {
			Log.i(TAG, "onDiscoverResult:" + result);
			synchronized (this) {
				if (mGattService == null || mGattState != State.CONNECTING) {
					return;
				}
				// A null array skips all setup, which has the same effect as an unknown device
				// type.
				String handles[] = mGattService.getCharacteristics();

				if (handles != null) {
					// classify handles of characteristic
					for (String handle : handles) {
						try {
							String uuidString = mGattService.getCharacteristicUuid(handle).toString();
							if (UUID_ZCP_INPUT.equals(uuidString)) {
								Log.i(TAG, "- INPUT: [" + uuidString + "]");
								mZcpHandles[ZCP_INPUT] = handle;
							} else if (UUID_ZCP_OUTPUT.equals(uuidString)) {
								Log.i(TAG, "- OUTPUT: [" + uuidString + "]");
								mZcpHandles[ZCP_OUTPUT] = handle;
							} else if (UUID_ZCP_INPUT2.equals(uuidString)) {
								Log.v(TAG, "- INPUT2: [" + uuidString + "]");
								mZcpHandles[ZCP_INPUT2] = handle;
							} else {
								Log.i(TAG, "- unknown: [" + handle + "]");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The current client configuration is read only so it can be logged; a value
					// that does not parse logs as 0. 0x0100 is then written to enable reports on
					// the input handle.
					if (mZcpHandles[ZCP_INPUT] != null) {
						// Enable Input Report
						try {
							String sVal = mGattService.getCharacteristicClientConf(mZcpHandles[ZCP_INPUT]);
							int val = 0;
							try {
								val = Integer.parseInt(sVal);
							} catch (NumberFormatException e) {
							}
							Log.i(TAG, "CLIENT_CONFIG:" + val);
							mGattService.setCharacteristicClientConf(mZcpHandles[ZCP_INPUT], 0x0100);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (mZcpHandles[ZCP_INPUT2] != null) {
						try {
							String sVal = mGattService.getCharacteristicClientConf(mZcpHandles[ZCP_INPUT2]);
							int val = 0;
							try {
								val = Integer.parseInt(sVal);
							} catch(NumberFormatException e) {
							}
							Log.i(TAG, "CLIENT_CONFIG:" + val);
							mGattService.setCharacteristicClientConf(mZcpHandles[ZCP_INPUT2], 0x0100);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The first input characteristic wins when both are present. Button i maps to
					// game action 188+i and label i+1, for six buttons on the first model and ten
					// on the second.
					Configuration config = new Configuration();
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

					// mGattState is set to CONNECTED before notifyAll. connect() checks it as soon
					// as it wakes, so that order matters.
					synchronized (this) {
						try {
							mGattService.registerWatcher();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.i(TAG, "Connected to " + mName);
						mGattState = State.CONNECTED;
						// wake up connect(), which waits on the connector
						synchronized (MotorolaIcsGattConnector.this) {
							MotorolaIcsGattConnector.this.notifyAll();
						}
					}
					// The configuration is handed over only after connect() has been released. The
					// button state is cleared so the first report counts every set bit as a press.
					mController.setConfiguration(config);
					mController.fire_connectionEvent(config);
					mButtonBitState = 0;
					mConfigCompleted = true;
				}
			}
		};
		@Override
		public void onSetCharacteristicCliConfResult(String path, boolean result) throws RemoteException {
			Log.i(TAG, "onSetCliConfResult:" + result);
		};
		@Override
		public void onSetCharacteristicValueResult(String path, boolean result) throws RemoteException {
			Log.i(TAG, "onSetValueResult:" + result);
			// wake up sendDigitalOutputReport(), which waits on the connector
			synchronized (MotorolaIcsGattConnector.this) {
				// Also wakes a connect() that is still waiting, but connect() rechecks mGattState,
				// so that wakeup does nothing.
				mWriteCompleted = true;
				MotorolaIcsGattConnector.this.notifyAll();
			}
		};
		@Override
		public void onUpdateCharacteristicValueResult(String path, boolean result) throws RemoteException {
			Log.i(TAG, "onUpdateValueResult:" + result);
		};
		@Override
		public void onValueChanged(String path, String value) throws RemoteException {
			int bitmask = 0;
			
			Log.i(TAG, "onValueChanged: " + value);
			// The value is a hex string with two characters per byte, and the first byte holds the
			// lowest bits. For example, "0302" gives 0x03 + (0x02 << 8) = 0x203, which means
			// buttons 0, 1 and 9 are down. A trailing odd character is ignored.
			if (path.equals(mZcpHandles[ZCP_INPUT]) || path.equals(mZcpHandles[ZCP_INPUT2])) {
				byte[] hex = value.getBytes();
				int shift = 0;
				/* Report:
				* 0: Bit0-5 -> 6 buttons          -- JM1-L2D0604Z
				* 0: Bit0-7 -> 8 buttons(0-7)     -- JM1-L2D1000Z
				* 1: Bit0-1 -> 2 buttons(8-9)     -- JM1-L2D1000Z
				*/
				for (int i = 0; i + 1 < hex.length; i += 2) {
					String symbol = new String(hex, i, 2);
					bitmask += Integer.parseInt(symbol, 16) << shift;
					shift += 8;
				}
				Log.i(TAG, "DigitalInput:" + Integer.toHexString(bitmask));
				// Each of the 32 bits is compared with the previous report, so a button fires one
				// event only when its bit changes and a held button fires nothing again.
				for (int i = 0; i < 32; i++) {
					int mask = 1 << i;
					if ((bitmask & mask) != 0 && (mButtonBitState & mask) == 0) {
						mController.fire_buttonPressed(i);
					} else if ((bitmask & mask) == 0 && (mButtonBitState & mask) != 0) {
						mController.fire_buttonReleased(i);
					}
				}
				mButtonBitState = bitmask;
			}
		};
	};

	/**
	 * Rejects, with a RuntimeException, any device that is not Low Energy or not bonded.
	 */
	MotorolaIcsGattConnector(BluetoothDevice device, String uri, String name) {
		TAG += "@" + hashCode();
		boolean isBLE;
		try {
			// The hidden type query is tried first. If that method does not exist, a device with
			// no Bluetooth class is taken to be Low Energy.
			isBLE = "LE".equals(LowEnergyConnectorFactory.callHidden(device, "getBluetoothDeviceType", null));
			Log.i(TAG, "DEV-CHECK(a): LE=" + isBLE);
		} catch (NoSuchMethodError e) {
			isBLE = device.getBluetoothClass() == null;
			Log.i(TAG, "DEV-CHECK(b): LE=" + isBLE);
		}
		if (!isBLE || device.getBondState() != BluetoothDevice.BOND_BONDED) {
			throw new RuntimeException();
		}
		mDevice = device;
		mUri = uri;
		mName = name;
	}

	@Override
	void setController(Controller controller) {
		mController = controller;
	}
	
	@Override
	public String getName() {
		return mName;
	}

	@Override
	public String getUri() throws IOException {
		return mUri;
	}

	/**
	 * Blocks the caller for up to ZCP_CONNECT_TIMER. It either returns CONNECTED or throws
	 * IOException after unregistering the receiver, disconnecting and resetting to DISCONNECTED.
	 */
	@Override
	public void connect() throws SecurityException, IOException {
		if (mDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
			throw new IOException("Device is not paired.");
		}
		if (mGattState != State.DISCONNECTED) {
			throw new IOException("Already connected.");
		}
		Application app = AndroidLibUtil.getApplication();
		if (app == null) {
			app = IxriliaActivityManager.getActivity().getApplication();
		}
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
			filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			filter.addAction("android.bleutooth.device.action.GATT_SERVICE");
			filter.addAction("android.bleutooth.device.action.GATT_SERVICES_CHANGED");
			filter.addAction("android.bluetooth.device.action.GATT");
			// The receiver must be registered before the service request so that the GATT and ACL
			// broadcasts it triggers are not missed.
			app.registerReceiver(mBroadcastReceiver, filter);

			Log.i(TAG, "Connecting to " + mName);
			synchronized (this) {
				// Set while holding the monitor and before the request, so the receiver's
				// CONNECTING checks pass. wait() then releases the monitor so the callbacks can
				// take it.
				mGattState = State.CONNECTING;
				ParcelUuid uuid = ParcelUuid.fromString(UUID_ZCP);
				LowEnergyConnectorFactory.callHidden(mDevice, "getGattServices", null, uuid.getUuid());
				try {
					wait(ZCP_CONNECT_TIMER);
				} catch (InterruptedException e) {
				}
				// A wakeup for any reason other than reaching CONNECTED, including a timeout or an
				// interrupt, ends here. The IOException is caught just below and thrown again as a
				// new one.
				if (mGattState != State.CONNECTED) {
					throw new IOException("Connection failed.");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("Connection failed.");
		} finally {
			// Runs for every outcome that is not CONNECTED. Unregistering can throw if the
			// receiver has already removed itself, so that error is swallowed.
			if (mGattState != State.CONNECTED) {
				try {
					app.unregisterReceiver(mBroadcastReceiver);
				} catch (Exception e) {
					// dummy exception handler
				}
				disconnect();
				mGattState = State.DISCONNECTED;
			}
		}
	}

	@Override
	public boolean isConnected() {
		boolean connected;
		switch (mGattState) {
		case CONNECTING:
		case CONNECTED:
			connected = true;
			break;
		case DISCONNECTING:
		case DISCONNECTED:
		default:
			connected = false;
		}
		return connected;
	}

	/**
	 * The state is left at DISCONNECTING rather than DISCONNECTED. Callers that need to connect
	 * again, such as connect()'s cleanup and the ACL-disconnect branch, reset it themselves.
	 */
	@Override
	public void disconnect() throws IOException {
		if (!isConnected()) {
			return;
		}
		Log.i(TAG, "Disconnecting from " + mName);
		synchronized (this) {
			try {
				try {
					mGattService.deregisterWatcher();
				} catch (Exception e) {
				}
				try {
					// Set before close() so that callbacks arriving during shutdown fail their
					// CONNECTING or CONNECTED checks.
					mGattState = State.DISCONNECTING;
					Log.i(TAG, "- invoke close.");
					mGattService.close();
				} catch (Exception e) {
				}
			} finally {
				// Always cleared, even when close() throws, so the next GATT broadcast can build a
				// new wrapper.
				mGattService = null;
			}
		}
	}

	/**
	 * Packs bools[0..3] into the low four bits of one byte, so bools must hold at least four
	 * entries. For example, {true,false,true,false} gives 0x05. The result is -1 when not
	 * connected, 3 when no output handle was found, 0 when the write was confirmed within
	 * ZCP_OUTPUT_TIMER, and 15 otherwise.
	 */
	@Override
	public int sendDigitalOutputReport(boolean bools[]) throws IOException {
		synchronized (this) {
			if (mGattService == null || mGattState != State.CONNECTED) {
				return -1;
			} else if (mZcpHandles[ZCP_OUTPUT] == null) {
				return 3;
			}
			byte mask = 0;
			for (int i = 0; i < 4; i++) {
				if (bools[i]) {
					mask |= 1<<i;
				}
			}
			byte[] b = new byte[1];
			b[0] = mask;
			Log.i(TAG, "DigitalOutput:" + Integer.toHexString(b[0]));
			try {
				mWriteCompleted = false;
				// The method waits only when the write call reports true. Otherwise
				// mWriteCompleted stays false and the result is 15.
				if (mGattService.writeCharacteristicRaw(mZcpHandles[ZCP_OUTPUT], b, true)) {
					try {
						wait(ZCP_OUTPUT_TIMER);
					} catch (InterruptedException e) {
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mWriteCompleted ? 0 : 15;
	}

	/**
	 * Stream reading and writing are not supported by this connector, so these methods throw and
	 * supportsAsyncReading() reports false.
	 */
	@Override
	public void setAsyncReadListener(IAsyncReadListener listener)
			throws IOException {
		throw new IOException();
	}

	@Override
	public byte[] read(byte[] data) throws IOException {
		throw new IOException();
	}

	@Override
	public void write(byte[] data) throws IOException {
		throw new IOException();
	}

	@Override
	public boolean supportsAsyncReading() throws IOException {
		return false;
	}

	/*
	 * The ICS add-on's android.bluetooth.BluetoothGattService, reached by
	 * reflection: the framework's class of that name has none of these members.
	 */
	private static final class BluetoothGattService {
		private final Object service;

		/**
		 * Uses a public four-argument constructor of the hidden class. If there is more than one,
		 * the last one found is used. If there is none, an IOException is thrown.
		 */
		BluetoothGattService(BluetoothDevice device, ParcelUuid uuid, String path,
				IBluetoothGattProfile callback) throws Exception {
			Object created = null;
			for (java.lang.reflect.Constructor<?> c : Class.forName("android.bluetooth.BluetoothGattService").getConstructors()) {
				if (c.getParameterTypes().length == 4) {
					created = c.newInstance(device, uuid, path, callback);
				}
			}
			if (created == null) {
				throw new IOException("no GATT service");
			}
			service = created;
		}

		/**
		 * Every wrapper method goes through here with the method name and its arguments, and the
		 * result is cast by the caller.
		 */
		private Object call(String name, Object... args) {
			return LowEnergyConnectorFactory.callHidden(service, name, null, args);
		}

		void discoverCharacteristics() {
			call("discoverCharacteristics");
		}

		String[] getCharacteristics() {
			return (String[]) call("getCharacteristics");
		}

		Object getCharacteristicUuid(String handle) {
			return call("getCharacteristicUuid", handle);
		}

		String getCharacteristicClientConf(String handle) {
			return (String) call("getCharacteristicClientConf", handle);
		}

		void setCharacteristicClientConf(String handle, int value) {
			call("setCharacteristicClientConf", handle, value);
		}

		/**
		 * Reports success only when the hidden call returns Boolean.TRUE. A null or any other
		 * result counts as a failure.
		 */
		boolean writeCharacteristicRaw(String handle, byte[] value, boolean response) {
			return Boolean.TRUE.equals(call("writeCharacteristicRaw", handle, value, response));
		}

		void registerWatcher() {
			call("registerWatcher");
		}

		void deregisterWatcher() {
			call("deregisterWatcher");
		}

		void close() {
			call("close");
		}
	}
}
