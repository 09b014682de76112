package com.ixrilia.zc;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixrilia.internal.AndroidLibUtil;
import com.ixrilia.zc.InputDeviceZC.MotionRangeZC;
import com.ixrilia.zc.hid.android.ArcadeButton;
import com.ixrilia.zc.hid.android.HidButton;
import com.ixrilia.zc.hid.android.HidEventAdapterManager;
import com.ixrilia.zc.hid.android.HidEventConfigure;
import com.ixrilia.zc.hid.android.HidEventConfigureManager;
import com.ixrilia.zc.hid.android.HidJoystick;
import com.ixrilia.zc.hid.android.IHidEventAdapter;
import com.ixrilia.zc.ui.android.HidDeviceCheckDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

class AndroidHidEventAdapter extends EventAdapter implements IHidEventAdapter {
	private static final String TAG = "AndroidHidEventAdapter";
	private static final Logger log_ = Logger.getLogger(TAG);
	static {
		log_.setParent(Logger.getLogger("global"));
		// A null level makes this logger inherit its effective level from the global parent set
		// just above.
		log_.setLevel(null);
	}
	/**
	 * Shared registry of connected adapters: connect scans it for a duplicate id and adds this
	 * adapter, disconnect removes it, and Disconnector walks it after a detach broadcast.
	 */
	private static final AndroidHidEventAdapterManagerImpl manager_ = (AndroidHidEventAdapterManagerImpl) HidEventAdapterManager.getInstance();
	/**
	 * Bound to the main looper so Disconnector retries run on the main thread.
	 */
	private static final Handler handler_ = new Handler(Looper.getMainLooper());
	private static final Disconnector disconnector_ = new Disconnector();
	
	/**
	 * Matches the 39 buttons defined in the default branch of setDefaultButtonConf: 8 letters, 4
	 * directions, CENTER, 10 named buttons and 16 numbered ones.
	 */
	private static final int DEFAULT_BUTTON_CNT = 39;
	// arcade key index for each key code from KEYCODE_A to KEYCODE_Z, 0 means none
	private static final short[] KEYCODETABLE_ARCADE = {
		3,
		0,
		4,
		4,
		1,
		8,
		11,
		5,
		9,
		6,
		10,
		12,
		9,
		6,
		11,
		10,
		3,
		5,
		0,
		7,
		8,
		12,
		1,
		2,
		7,
		2
		};
	/**
	 * Fixed key code ints used as keyCodeTable_ indexes for the keyboard defaults; KEYCODE_A to
	 * KEYCODE_Z also bound the range that KEYCODETABLE_ARCADE covers.
	 */
	private static final int KEYCODE_A = 29;
	private static final int KEYCODE_B = 30;
	private static final int KEYCODE_C = 31;
	private static final int KEYCODE_D = 32;
	private static final int KEYCODE_G = 35;
	private static final int KEYCODE_S = 47;
	private static final int KEYCODE_F = 34;
	private static final int KEYCODE_V = 50;
	private static final int KEYCODE_X = 52;
	private static final int KEYCODE_I = 37;
	private static final int KEYCODE_K = 39;
	private static final int KEYCODE_J = 38;
	private static final int KEYCODE_L = 40;
	private static final int KEYCODE_M = 41;
	private static final int KEYCODE_Z = 54;
	private static final int KEYCODE_1 = 8;
	private static final int KEYCODE_2 = 9;
	private static final int KEYCODE_3 = 10;
	private static final int KEYCODE_4 = 11;

	private static final int KEYCODE_DPAD_UP	= 19;
	private static final int KEYCODE_DPAD_DOWN	= 20;
	private static final int KEYCODE_DPAD_LEFT	= 21;
	private static final int KEYCODE_DPAD_RIGHT	= 22;
	private static final int KEYCODE_DPAD_CENTER = 23;
	private static final int KEYCODE_ALT_LEFT = 57;
	private static final int KEYCODE_ALT_RIGHT = 58;
	private static final int KEYCODE_ENTER = 66;
	private static final int KEYCODE_SPACE = 62;
	private static final int KEYCODE_TAB = 61;
	
	/**
	 * Static, so shared by all instances and guarded by sync; connect uses them to reuse the
	 * previous keyboard-or-arcade choice when the same URI reconnects, skipping the dialog.
	 */
	private static int mLastConnectMode;
	private static String mLastConnectURI;
	
	/**
	 * When set, connect takes name_ as the device name and does not require InputDeviceZC to know
	 * the id.
	 */
	static boolean TESTMODE;

	private final String uri_;
	
	private final int id_;
	private final String name_;
	
	/**
	 * Starts at HID_DEVICE_UNKNOWN; set from the URI prefix in the constructor and possibly
	 * switched from keyboard to arcade in connect.
	 */
	private int mDeviceType = -1;

	private Controller zc_;
	static private final int HID_DEVICE_UNKNOWN = -1;

	
	private boolean isConnected_;
	/**
	 * Pressed flag (0 or 1) per button index; onKeyDown only fires on a 0-to-1 change and onKeyUp
	 * on 1-to-0, so repeated key downs for a held key fire nothing extra.
	 */
	private final byte[] zKeyState_ = new byte[0xfd];

	/**
	 * Resolved once at class load through KeyEvent_get; each is 0 when the field cannot be read or
	 * the SDK is older than HONEYCOMB_MR1.
	 */
	private static final int KEYCODE_BUTTON_A = KeyEvent_get("KEYCODE_BUTTON_A");
	private static final int KEYCODE_BUTTON_B = KeyEvent_get("KEYCODE_BUTTON_B");
	private static final int KEYCODE_BUTTON_C = KeyEvent_get("KEYCODE_BUTTON_C");
	private static final int KEYCODE_BUTTON_X = KeyEvent_get("KEYCODE_BUTTON_X");
	private static final int KEYCODE_BUTTON_Y = KeyEvent_get("KEYCODE_BUTTON_Y");
	private static final int KEYCODE_BUTTON_Z = KeyEvent_get("KEYCODE_BUTTON_Z");
	private static final int KEYCODE_BUTTON_L1 = KeyEvent_get("KEYCODE_BUTTON_L1");
	private static final int KEYCODE_BUTTON_R1 = KeyEvent_get("KEYCODE_BUTTON_R1");
	private static final int KEYCODE_BUTTON_L2 = KeyEvent_get("KEYCODE_BUTTON_L2");
	private static final int KEYCODE_BUTTON_R2 = KeyEvent_get("KEYCODE_BUTTON_R2");
	private static final int KEYCODE_BUTTON_THUMBL = KeyEvent_get("KEYCODE_BUTTON_THUMBL");
	private static final int KEYCODE_BUTTON_THUMBR = KeyEvent_get("KEYCODE_BUTTON_THUMBR");
	private static final int KEYCODE_BUTTON_START = KeyEvent_get("KEYCODE_BUTTON_START");
	private static final int KEYCODE_BUTTON_SELECT = KeyEvent_get("KEYCODE_BUTTON_SELECT");
	private static final int KEYCODE_BUTTON_MODE = KeyEvent_get("KEYCODE_BUTTON_MODE");
	private static final int KEYCODE_ESCAPE = KeyEvent_get("KEYCODE_ESCAPE");

	private static final int KEYCODE_BUTTON_1 = KeyEvent_get("KEYCODE_BUTTON_1");
	private static final int KEYCODE_BUTTON_2 = KeyEvent_get("KEYCODE_BUTTON_2");
	private static final int KEYCODE_BUTTON_3 = KeyEvent_get("KEYCODE_BUTTON_3");
	private static final int KEYCODE_BUTTON_4 = KeyEvent_get("KEYCODE_BUTTON_4");
	private static final int KEYCODE_BUTTON_5 = KeyEvent_get("KEYCODE_BUTTON_5");
	private static final int KEYCODE_BUTTON_6 = KeyEvent_get("KEYCODE_BUTTON_6");
	private static final int KEYCODE_BUTTON_7 = KeyEvent_get("KEYCODE_BUTTON_7");
	private static final int KEYCODE_BUTTON_8 = KeyEvent_get("KEYCODE_BUTTON_8");
	private static final int KEYCODE_BUTTON_9 = KeyEvent_get("KEYCODE_BUTTON_9");
	private static final int KEYCODE_BUTTON_10 = KeyEvent_get("KEYCODE_BUTTON_10");
	private static final int KEYCODE_BUTTON_11 = KeyEvent_get("KEYCODE_BUTTON_11");
	private static final int KEYCODE_BUTTON_12 = KeyEvent_get("KEYCODE_BUTTON_12");
	private static final int KEYCODE_BUTTON_13 = KeyEvent_get("KEYCODE_BUTTON_13");
	private static final int KEYCODE_BUTTON_14 = KeyEvent_get("KEYCODE_BUTTON_14");
	private static final int KEYCODE_BUTTON_15 = KeyEvent_get("KEYCODE_BUTTON_15");
	private static final int KEYCODE_BUTTON_16 = KeyEvent_get("KEYCODE_BUTTON_16");


	static IStreamConnector createInstance(String uri, String name) {
		log_.info("createInstance() " + uri + "," + name);
		if (uri.startsWith("hid://gamepad/") || uri.startsWith("hid://keyboard/")) {
			int id;
			if (uri.startsWith("hid://gamepad/")) {
				id = Integer.valueOf(uri.substring("hid://gamepad/".length()));
			} else {
				id = Integer.valueOf(uri.substring("hid://keyboard/".length()));
			}
			return new AndroidHidEventAdapter(uri, id, name);
		}
		return null;
	}

	/**
	 * Reads a public static int field of KeyEvent by name through reflection; any failure is
	 * printed and, like an SDK below HONEYCOMB_MR1, results in 0.
	 */
	private static int KeyEvent_get(String label){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			try {
				Field f = KeyEvent.class.getField(label);
				return f.getInt(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * The URI prefix alone fixes the initial device type; a URI with neither prefix leaves
	 * mDeviceType at -1, so connect later throws "unknown device type".
	 */
	private AndroidHidEventAdapter(String uri, int id, String name) {
		uri_ = uri;
		id_ = id;
		name_ = name;

		if (uri_.startsWith("hid://gamepad/")) {
			Log.d(TAG, "HID GAMEPAD :" + name_);
			mDeviceType = HidEventConfigure.DEVICE_TYPE_GAMEPAD;
		} else if (uri_.startsWith("hid://keyboard/")) {
			Log.d(TAG, "HID KEYBOARD :" + name_);
			mDeviceType = HidEventConfigure.DEVICE_TYPE_KEYBOARD;
		}
	}

	AndroidHidEventAdapter(int deviceId, String deviceName, String baseUri) {
		this(baseUri + deviceId, deviceId, deviceName);
		if(!checkIdExist(deviceId)){
			throw new IllegalArgumentException(STR_NOT_FOUND + deviceId);
		}
	}

	private static final String STR_NOT_FOUND = "device not found for id:";

	/**
	 * Linear scan of the live device ids; also used by notifyUsbDeviceDetached to decide whether a
	 * device has gone.
	 */
	private static boolean checkIdExist(int deviceId) {
		for(int id : InputDeviceZC.getDeviceIds()){
			if(id == deviceId){
				return true;
			}
		}
		return false;
	}

	@Override
	public String getName() {
		return name_;
	}
	
	@Override
	public String getUri() throws IOException {
		return uri_;
	}

	@Override
	void setController(Controller zc) {
		zc_ = zc;
	}

	/**
	 * Connects in a fixed order: validate the controller, reject an id already in use, resolve the
	 * device and its type, build the Configuration and lookup tables, hand the Configuration to
	 * the controller, then register and fire the connection event. Any exception before
	 * registration leaves the adapter unregistered and isConnected_ false.
	 */
	@Override
	public void connect() throws SecurityException, IOException {
		log_.info("connect() " + uri_ + ", " + id_ + ", " + name_);
		if (zc_ == null) {
			throw new IllegalStateException("must set controller before connecting");
		}

		// Holding the list's own monitor keeps the scan consistent with Disconnector, which locks
		// the same list; a second adapter for the same id is refused with IOException.
		final List<IHidEventAdapter> adapters = manager_.getAdapters();
		synchronized (adapters) {
			for (final IHidEventAdapter adapter : adapters) {
				if (!(adapter instanceof AndroidHidEventAdapter)) {
					continue;
				}
				final AndroidHidEventAdapter adp = (AndroidHidEventAdapter) adapter;
				if (adp.id_ == id_) {
					throw new IOException("id(" + id_ + ") is using");
				}
			}
		}

		final InputDeviceZC d = InputDeviceZC.getDevice(id_);
		// In TESTMODE the constructor's name stands in for the device name and a missing device is
		// tolerated; otherwise the device must exist.
		final String inputDeviceName = TESTMODE ? name_ : (null == d) ? null : d.getName();

		if (!TESTMODE && null == d)
			throw new IOException(STR_NOT_FOUND + id_);
		
		// Only keyboard-prefixed devices can become arcade devices. The static last URI and mode
		// are read and written under the shared lock, so concurrent connects see one consistent
		// pair.
		synchronized (sync) {
			if(mDeviceType == HidEventConfigure.DEVICE_TYPE_KEYBOARD)
			{
				if(uri_.equals(mLastConnectURI))
					mDeviceType = mLastConnectMode;
				else
				{
					// Blocks until the user answers; a true answer switches the device to arcade
					// mode, otherwise it stays a keyboard.
					if(HidDeviceCheckDialog.waitForUserChoice(id_))
						mDeviceType = HidEventConfigure.DEVICE_TYPE_ARCADE;
				}
			}
			
			Log.d(TAG, "HID DEVICE TYPE: "
					+ (mDeviceType == HidEventConfigure.DEVICE_TYPE_GAMEPAD ? "GAMEPAD"
							: (mDeviceType == HidEventConfigure.DEVICE_TYPE_KEYBOARD ? "KEYBOARD"
									: mDeviceType == HidEventConfigure.DEVICE_TYPE_ARCADE ? "ARCADE"
											: "UNKNOWN")));

			if (mDeviceType == HID_DEVICE_UNKNOWN) {
				throw new IOException("unknown device type");
			}

			// Recorded only after the type is known, so a failed connect does not change what the
			// next connect of the same URI reuses.
			mLastConnectURI = uri_;
			mLastConnectMode = mDeviceType;
		}

		
		// A failed load is only logged; the lookups below then fall back to built-in defaults if
		// nothing is found.
		if (!HidEventConfigureManager.loadDefaultConfiguration()) {
			Log.w(TAG, "loadDefaultConfigureation() return false.");
		}

		// Looks up by the device's own name first, then by the name "default" for the same device
		// type.
		hidEventConfigure_ = HidEventConfigureManager.findForInputDeviceName(inputDeviceName, mDeviceType);
		if (hidEventConfigure_ == null)
			hidEventConfigure_ = HidEventConfigureManager.findForInputDeviceName("default", mDeviceType);

		final Configuration config = new Configuration();
		
		if (hidEventConfigure_ != null) {
			Log.i(TAG, "Found Setting " + hidEventConfigure_.getInputDeviceNameSet());

			if (hidEventConfigure_.getButtonList() != null && hidEventConfigure_.getButtonList().size() > 0) {
				Log.i(TAG, "ButtonList size = "	+ hidEventConfigure_.getButtonList().size() + " > 0");

				// Button index i in the configuration list becomes both the Configuration button
				// index and the value stored in the lookup table, so list order defines button
				// numbering.
				config.setButtonCount(hidEventConfigure_.getButtonList().size());
				final List<HidButton> buttonList = hidEventConfigure_.getButtonList();
				
				// Fills both tables with 254 (meaning unmapped) before the configured buttons
				// overwrite their entries.
				initZKeyCodeTable();
				short i = 0;
				for (; i < buttonList.size(); i++) {
					HidButton hButton = buttonList.get(i);

					config.setButtonGameAction(i, hButton.getButtonCode());
					config.setButtonLabel(i, hButton.getLabel());

					switch (mDeviceType) {
					case HidEventConfigure.DEVICE_TYPE_GAMEPAD:
					case HidEventConfigure.DEVICE_TYPE_KEYBOARD:
						// Key codes above KeyEvent.getMaxKeyCode() are silently skipped because
						// keyCodeTable_ has exactly getMaxKeyCode() + 1 entries.
						if (hButton.getAndroidKeyCode() <= KeyEvent.getMaxKeyCode())
							keyCodeTable_[hButton.getAndroidKeyCode()] = i;
						break;
					case HidEventConfigure.DEVICE_TYPE_ARCADE:
						// Arcade mappings are keyed by arcade key index rather than Android key
						// code; a plain HidButton carries no arcade key and is ignored with an
						// error log.
						if (hButton instanceof ArcadeButton)
							arcadeKeyTable_[((ArcadeButton) hButton).getArcadeKey()] = i;
						else
							Log.e(TAG, "connect(): HidButton class can not be used when deviceType is DEVICE_TYPE_ARCADE. This button setting will be ignored.");
						break;
					default:
						Log.e(TAG, "connect(): deviceType is invalid.");
						break;
					}
				}
			} else {
				Log.i(TAG, "ButtonList size = " + (hidEventConfigure_.getButtonList() == null ? 0 : hidEventConfigure_.getButtonList().size()) + " <= 0");
				// A configuration without buttons falls back to both the built-in key tables and
				// the built-in button labels and game actions for the device type.
				setDefaultZKeyCodeTable();
				setDefaultButtonConf(config);
			}

			if (hidEventConfigure_.getJoystickList() != null && hidEventConfigure_.getJoystickList().size() > 0) {
				Log.i(TAG, "JoystickList size = " + hidEventConfigure_.getJoystickList().size() + " > 0");
				// Each configured joystick takes its list position as its joystick id.
				_joystickInfoList = new Vector<JoystickInfo>();
				final List<HidJoystick> joystickList = hidEventConfigure_.getJoystickList();
				short i = 0;
				for (; i < joystickList.size(); i++) {
					final HidJoystick hjoy = joystickList.get(i);
					_joystickInfoList.add(new JoystickInfo(i, hjoy));
				}
				config.setJoystickCount(hidEventConfigure_.getJoystickList().size());
			} else {
				Log.i(TAG, "JoystickList size = " + (hidEventConfigure_.getJoystickList() == null ? 0 : hidEventConfigure_.getJoystickList().size()) + " <= 0");

				// Without configured joysticks the axes are derived from the device's motion
				// ranges.
				setDefaultJoystickConf(config, d);
			}
		} else {
			Log.i(TAG, "Not found configuration.");
			setDefaultZKeyCodeTable();
			setDefaultButtonConf(config);
			setDefaultJoystickConf(config, d);
		}

		config.setModelName(inputDeviceName);
		// Every joystick is reported at 8 bits per sample, matching the -128..127 scaling in
		// onGenericMotionEvent.
		for (int i = config.getJoystickCount() - 1; i >= 0; --i) {
			config.setJoystickBitsPerSample(i, 8);
		}

		config.setPlatformId(0xf000); // HID 의 경우 0xf000 으로 번호를 배정한다.
		
		// Model id encodes the final device type: gamepad 0, keyboard 1, arcade 2.
		switch(mDeviceType)
		{
		case HidEventConfigure.DEVICE_TYPE_GAMEPAD:
			  config.setModelId(0);
			  break;
		case HidEventConfigure.DEVICE_TYPE_KEYBOARD:
			  config.setModelId(1);
			  break;
		case HidEventConfigure.DEVICE_TYPE_ARCADE:
			  config.setModelId(2);
			  break;
		}

		String ver = Controller.getLibraryVersion();
		// The library version must have at least three dot-separated integer parts, e.g. "2.5.1"
		// gives firmware 2, 5, 1; fewer parts throw ArrayIndexOutOfBoundsException and non-numeric
		// parts NumberFormatException.
		String[] ver_elements = ver.split("\\.");
		config.setFirmwareVersionMajor(Integer.valueOf(ver_elements[0]));
		config.setFirmwareVersionMinor(Integer.valueOf(ver_elements[1]));
		config.setFirmwareVersionRevision(Integer.valueOf(ver_elements[2]));

		config.setProtocolVersionMajor(1);
		config.setProtocolVersionMinor(2);
		config.setProtocolVersionRevision(1);

		config.setMaximumBatteryLevel(65535); // 16 비트 범위
		config.setWarningBatteryLevel(0);
		config.setMinimumBatteryLevel(0);
		// The controller gets the Configuration before registration and before the connection
		// event, so listeners of that event can read it.
		zc_.setConfiguration(config);

		// Set before registering so Disconnector and disconnect, once they can see this adapter,
		// treat it as connected.
		isConnected_ = true;
		manager_.addHidEventAdapter(this);
		zc_.fire_connectionEvent(config);
	}

	private static void setButtonCodeAndLabel(final Configuration config, int buttonIndex, int buttonCode, String label) {
		config.setButtonGameAction(buttonIndex, buttonCode);
		config.setButtonLabel(buttonIndex, label);
	}

	/**
	 * Each branch's button order lines up with setDefaultZKeyCodeTable for the same type. For
	 * keyboard, key X gets table value 0, and button 0 is labelled "X" with game action 5.
	 */
	private void setDefaultButtonConf(Configuration config) {
		switch (mDeviceType) {
		case HidEventConfigure.DEVICE_TYPE_KEYBOARD:
			config.setButtonCount(25);

			setButtonCodeAndLabel(config, 0, 5, "X");
			setButtonCodeAndLabel(config, 1, 6, "C");
			setButtonCodeAndLabel(config, 2, 7, "S");
			setButtonCodeAndLabel(config, 3, 8, "D");
			setButtonCodeAndLabel(config, 4, 9, "F");
			setButtonCodeAndLabel(config, 5, 10, "V");
			setButtonCodeAndLabel(config, 6, 11, "G");
			setButtonCodeAndLabel(config, 7, 12, "B");
			setButtonCodeAndLabel(config, 8, 1, "I");
			setButtonCodeAndLabel(config, 9, 2, "K");
			setButtonCodeAndLabel(config, 10, 3, "J");
			setButtonCodeAndLabel(config, 11, 4, "L");

			setButtonCodeAndLabel(config, 12, 1, "UP"); // Cursor Up
			setButtonCodeAndLabel(config, 13, 2, "DOWN"); // Cursor Down
			setButtonCodeAndLabel(config, 14, 3, "LEFT"); // Cursor Left
			setButtonCodeAndLabel(config, 15, 4, "RIGHT"); // Cursor
																				// Right

			setButtonCodeAndLabel(config, 16, 102, "1");
			setButtonCodeAndLabel(config, 17, 103, "2");
			setButtonCodeAndLabel(config, 18, 104, "3");
			setButtonCodeAndLabel(config, 19, 105, "4");
			
			setButtonCodeAndLabel(config, 20, 106, "LALT");
			setButtonCodeAndLabel(config, 21, 107, "RALT");

			setButtonCodeAndLabel(config, 22, 108, "ENTER");
			setButtonCodeAndLabel(config, 23, 109, "SPACE");
			setButtonCodeAndLabel(config, 24, 110, "TAB");
			
			
			break;
		case HidEventConfigure.DEVICE_TYPE_ARCADE:
			config.setButtonCount(12);

			setButtonCodeAndLabel(config, 0, 5, "A");
			setButtonCodeAndLabel(config, 1, 6, "B");
			setButtonCodeAndLabel(config, 2, 7, "C");
			setButtonCodeAndLabel(config, 3, 8, "D");
			setButtonCodeAndLabel(config, 4, 9, "E");
			setButtonCodeAndLabel(config, 5, 10, "F");
			setButtonCodeAndLabel(config, 6, 11, "G");
			setButtonCodeAndLabel(config, 7, 12, "H");

			setButtonCodeAndLabel(config, 8, 1, "UP"); // Cursor Up
			setButtonCodeAndLabel(config, 9, 2, "DOWN"); // Cursor
																			// Down
			setButtonCodeAndLabel(config, 10, 3, "LEFT"); // Cursor
																				// Left
			setButtonCodeAndLabel(config, 11, 4, "RIGHT"); // Cursor
																					// Right

			break;

		default:
			// Gamepad layout. setDefaultZKeyCodeTable leaves indexes 6 and 7 (G, H) and 22 (POWER)
			// without any key code, so those buttons are configured but never fire.
			config.setButtonCount(DEFAULT_BUTTON_CNT);

			int i = 0;
			setButtonCodeAndLabel(config, i++, 5, "A");
			setButtonCodeAndLabel(config, i++, 6, "B");
			setButtonCodeAndLabel(config, i++, 7, "C");
			setButtonCodeAndLabel(config, i++, 8, "D");
			setButtonCodeAndLabel(config, i++, 9, "E");
			setButtonCodeAndLabel(config, i++, 10, "F");
			setButtonCodeAndLabel(config, i++, 11, "G");
			setButtonCodeAndLabel(config, i++, 12, "H");

			setButtonCodeAndLabel(config, i++, 1, "UP"); // Cursor Up
			setButtonCodeAndLabel(config, i++, 2, "DOWN"); // Cursor
																			// Down
			setButtonCodeAndLabel(config, i++, 3, "LEFT"); // Cursor
																				// Left
			setButtonCodeAndLabel(config, i++, 4, "RIGHT"); // Cursor
																					// Right
			setButtonCodeAndLabel(config, i++, 31, "CENTER"); // CENTER
			setButtonCodeAndLabel(config, i++, 102, "L1");
			setButtonCodeAndLabel(config, i++, 103, "R1");
			setButtonCodeAndLabel(config, i++, 104, "L2");
			setButtonCodeAndLabel(config, i++, 105, "R2");
			setButtonCodeAndLabel(config, i++, 106, "THUMBL");
			setButtonCodeAndLabel(config, i++, 107, "THUMBR");
			setButtonCodeAndLabel(config, i++, 108, "START");
			setButtonCodeAndLabel(config, i++, 109, "SELECT");
			setButtonCodeAndLabel(config, i++, 110, "MODE");
			setButtonCodeAndLabel(config, i++, 111, "POWER");

			setButtonCodeAndLabel(config, i++, 188, "1");
			setButtonCodeAndLabel(config, i++, 189, "2");
			setButtonCodeAndLabel(config, i++, 190, "3");
			setButtonCodeAndLabel(config, i++, 191, "4");
			setButtonCodeAndLabel(config, i++, 192, "5");
			setButtonCodeAndLabel(config, i++, 193, "6");
			setButtonCodeAndLabel(config, i++, 194, "7");
			setButtonCodeAndLabel(config, i++, 195, "8");
			setButtonCodeAndLabel(config, i++, 196, "9");
			setButtonCodeAndLabel(config, i++, 197, "10");
			setButtonCodeAndLabel(config, i++, 198, "11");
			setButtonCodeAndLabel(config, i++, 199, "12");
			setButtonCodeAndLabel(config, i++, 200, "13");
			setButtonCodeAndLabel(config, i++, 201, "14");
			setButtonCodeAndLabel(config, i++, 202, "15");
			setButtonCodeAndLabel(config, i++, 203, "16");

			break;
		}
	}

	/**
	 * Pairs standard axes into two-axis joysticks in a fixed order (X/Y, Z/RZ, HAT_X/HAT_Y), then
	 * adds single-axis joysticks for the left and right triggers, and turns every axis left over
	 * into its own joystick. A device with X, Y and LTRIGGER gives joystick 0 (X/Y) and joystick 1
	 * (LTRIGGER). Expects a non-null device.
	 */
	private void setDefaultJoystickConf(final Configuration config, final InputDeviceZC d) {
		final List<MotionRangeZC> motionRanges = d.getMotionRanges();

		_joystickInfoList = new Vector<JoystickInfo>();

		int joystickIdx = 0;
		if (_searchMotionRanges(0, motionRanges, MotionEventZC.AXIS_X, MotionEventZC.AXIS_Y)) {
			joystickIdx++;
		}

		if (_searchMotionRanges(joystickIdx, motionRanges, MotionEventZC.AXIS_Z, MotionEventZC.AXIS_RZ)) {
			joystickIdx++;
		}

		if (_searchMotionRanges(joystickIdx, motionRanges, MotionEventZC.AXIS_HAT_X, MotionEventZC.AXIS_HAT_Y)) {
			joystickIdx++;
		}

		if (_searchMotionRanges(joystickIdx, motionRanges, MotionEventZC.AXIS_LTRIGGER, -1)) {
			joystickIdx++;
		}

		if (_searchMotionRanges(joystickIdx, motionRanges, MotionEventZC.AXIS_RTRIGGER, -1)) {
			joystickIdx++;
		}

		// remaining axes become single-axis joysticks
		for (final MotionRangeZC mr : motionRanges) {
			JoystickInfo ji = new JoystickInfo(joystickIdx, new HidJoystick(mr.getAxis(), mr.getMax(), mr.getMin(), mr.getFlat(), -1, 0, 0, 0));
			_joystickInfoList.add(ji);
			joystickIdx++;
		}
		// The count equals the number of ids handed out, one per group found plus one per leftover
		// axis.
		config.setJoystickCount(joystickIdx);
	}

	/**
	 * Looks for one or both axes in the list and records them under joystick id; returns true if
	 * either was found. When the partner axis was already seen, the second axis is merged into
	 * that partner's JoystickInfo, so X and Y share one entry in either order. Matched ranges are
	 * removed only after the loop so the iteration is not disturbed, and so the caller's leftover
	 * loop skips them. Passing -1 as indexY limits the search to a single axis.
	 */
	private boolean _searchMotionRanges(int id, final List<MotionRangeZC> motionRanges, int indexX, int indexY) {
		boolean ret = false;
		MotionRangeZC xranges = null;
		MotionRangeZC yranges = null;

		for (MotionRangeZC ranges : motionRanges) {
			if (ranges.getAxis() == indexX) {
				JoystickInfo ji;

				if (indexY != -1 && (ji = _searchJoystickInfoList(indexY)) != null) {
					ji.getHidJoystick().setXaxisInfo(ranges.getAxis(), ranges.getMax(), ranges.getMin(), ranges.getFlat());
				} else {
					HidJoystick hjoy = new HidJoystick();
					hjoy.setXaxisInfo(ranges.getAxis(), ranges.getMax(), ranges.getMin(), ranges.getFlat());
					ji = new JoystickInfo(id, hjoy);
					_joystickInfoList.add(ji);
				}
				ret = true;
				xranges = ranges;
			} else if (ranges.getAxis() == indexY) {
				JoystickInfo ji;
				if (indexX != -1 && (ji = _searchJoystickInfoList(indexX)) != null) {
					ji.getHidJoystick().setYaxisInfo(ranges.getAxis(), ranges.getMax(), ranges.getMin(), ranges.getFlat());
				} else {
					HidJoystick hjoy = new HidJoystick();
					hjoy.setYaxisInfo(ranges.getAxis(), ranges.getMax(), ranges.getMin(), ranges.getFlat());
					ji = new JoystickInfo(id, hjoy);
					_joystickInfoList.add(ji);
				}
				ret = true;
				yranges = ranges;
			}
		}

		if (xranges != null) {
			motionRanges.remove(xranges);
		}

		if (yranges != null) {
			motionRanges.remove(yranges);
		}
		return ret;
	}

	/**
	 * Returns the first entry whose X or Y axis id matches, or null if none does.
	 */
	private JoystickInfo _searchJoystickInfoList(int axisId) {
		for (JoystickInfo ji : _joystickInfoList) {
			if (ji.getXAxisId() == axisId || ji.getYAxisId() == axisId) {
				return ji;
			}
		}
		return null;
	}

	/**
	 * Holds one joystick's axis ids, ranges and dead zones, and converts raw axis values into
	 * values in -1..1.
	 */
	private static class JoystickInfo {
		private final HidJoystick _HidJoystick;
		private final int Id;
		/**
		 * Last dead-zone-adjusted raw values; written only by getXFromMotionEvent and
		 * getYFromMotionEvent and compared in isMyMotionContainedInMotionEvent.
		 */
		float prevX = 0;
		float prevY = 0;

		public JoystickInfo(int id, HidJoystick hidjoy) {
			_HidJoystick = hidjoy;
			Id = id;
		}

		int getId() {
			return Id;
		}

		HidJoystick getHidJoystick() {
			return _HidJoystick;
		}

		int getXAxisId() {
			return _HidJoystick.getXaxisId();
		}

		int getYAxisId() {
			return _HidJoystick.getYaxisId();
		}

		/**
		 * Applies the same dead-zone adjustment as the getters without storing it, and reports
		 * true only when either value differs from the last one reported. With flat 0.1, a raw
		 * 0.05 becomes 0 and a raw 0.5 becomes 0.4.
		 */
		boolean isMyMotionContainedInMotionEvent(MotionEvent event) {
			float x, y, it;
			x = 0;
			y = 0;
			it = MotionEventZC.getAxisValue(event, _HidJoystick.getXaxisId());
			if (it < 0) {
				if (it < -_HidJoystick.getFlatX()) {
					x = it + _HidJoystick.getFlatX();
				}
			} else if (it > _HidJoystick.getFlatX()) {
				x = it - _HidJoystick.getFlatX();
			}
			it = MotionEventZC.getAxisValue(event, _HidJoystick.getYaxisId());
			if (it < 0) {
				if (it < -_HidJoystick.getFlatY()) {
					y = it + _HidJoystick.getFlatY();
				}
			} else if (it > _HidJoystick.getFlatY()) {
				y = it - _HidJoystick.getFlatY();
			}
			return (!(prevX == x && prevY == y));
		}

		/**
		 * Subtracts the dead zone, stores the result as prevX, then scales by the usable
		 * half-range and clamps to -1..1. With maxX 1.0, flatX 0.1 and raw 0.5: x = 0.4 and ret =
		 * 0.4 / 0.9, about 0.444. A side whose limit is on the wrong side of zero, or not larger
		 * than the dead zone, yields 0.
		 */
		float getXFromMotionEvent(MotionEvent event) {
			float x = MotionEventZC.getAxisValue(event, _HidJoystick.getXaxisId());
			float ret = 0;
			if (x < 0) {
				if (x < -_HidJoystick.getFlatX()) {
					x += _HidJoystick.getFlatX();
				} else {
					x = 0;
				}
			} else if (x > _HidJoystick.getFlatX()) {
				x -= _HidJoystick.getFlatX();
			} else {
				x = 0;
			}

			// Stored before scaling so the next isMyMotionContainedInMotionEvent call compares
			// against the same dead-zone-adjusted value.
			prevX = x;

			if (x < 0) {// minus
				if (_HidJoystick.getMinX() >= 0)
					;
				else if ((-_HidJoystick.getMinX() - Math.abs(_HidJoystick.getFlatX())) <= 0)
					;
				else {
					ret = 1.0f / (-_HidJoystick.getMinX() - Math.abs(_HidJoystick.getFlatX())) * x;
					if (ret < -1.0f) {
						ret = -1.0f;
					}
				}
			} else if (x > 0) {
				if (_HidJoystick.getMaxX() <= 0)
					;
				else if ((_HidJoystick.getMaxX() - Math.abs(_HidJoystick.getFlatX())) <= 0 ) // division by zero
					;
				else {
					ret = 1.0f / (_HidJoystick.getMaxX() - Math.abs(_HidJoystick.getFlatX())) * x;
					if (ret > 1.0f) {
						ret = 1.0f;
					}
				}
			} else {
				ret = 0.0f;
			}
			return ret;
		}

		/**
		 * Same dead-zone, scaling and clamping steps as getXFromMotionEvent, applied to the Y axis
		 * and prevY.
		 */
		float getYFromMotionEvent(MotionEvent event) {
			float y = MotionEventZC.getAxisValue(event, _HidJoystick.getYaxisId());
			float ret = 0;
			if (y < 0) {
				if (y < -_HidJoystick.getFlatY()) {
					y += _HidJoystick.getFlatY();
				} else {
					y = 0;
				}
			} else if (y > _HidJoystick.getFlatY()) {
				y -= _HidJoystick.getFlatY();
			} else {
				y = 0;
			}

			prevY = y;

			if (y < 0) {// minus
				if (_HidJoystick.getMinY() >= 0)
					;
				else if ((-_HidJoystick.getMinY() - Math.abs(_HidJoystick.getFlatY())) <= 0)
					;
				else {
					ret = 1.0f / (-_HidJoystick.getMinY() - Math.abs(_HidJoystick.getFlatY())) * y;
					if (ret < -1.0f) {
						ret = -1.0f;
					}
				}
			} else if (y > 0) {
				if (_HidJoystick.getMaxY() <= 0)
					;
				else if ((_HidJoystick.getMaxY() - Math.abs(_HidJoystick.getFlatY())) <= 0) // division by zero
					;
				else {
					ret = 1.0f / (_HidJoystick.getMaxY() - Math.abs(_HidJoystick.getFlatY())) * y;
					if (ret > 1.0f) {
						ret = 1.0f;
					}
				}
			} else {
				ret = 0.0f;
			}
			return ret;
		}

		/**
		 * These four report the normalized range: -1 or 1 when the raw limit on that side is
		 * nonzero, 0 when the axis has no travel on that side.
		 */
		float getXmin() {
			if (_HidJoystick.getMinX() != 0.0f)
				return -1.0f;
			else
				return 0.0f;
		}

		float getXmax() {
			if (_HidJoystick.getMaxX() != 0.0f)
				return 1.0f;
			else
				return 0.0f;
		}

		float getYmin() {
			if (_HidJoystick.getMinY() != 0.0f)
				return -1.0f;
			else
				return 0.0f;
		}

		float getYmax() {
			if (_HidJoystick.getMaxY() != 0.0f)
				return 1.0f;
			else
				return 0.0f;
		}

	}

	private Vector<JoystickInfo> _joystickInfoList = null;

	/**
	 * Android key code to button index, 254 meaning unmapped; only filled in by connect.
	 */
	private final short[] keyCodeTable_ = new short[KeyEvent.getMaxKeyCode() + 1];
	/**
	 * Arcade key index 1..12 to button index; index 0 is never assigned because a table value of 0
	 * means no arcade key.
	 */
	private final short[] arcadeKeyTable_ = new short[13];
	
	/**
	 * Guards the static last-connection URI and mode.
	 */
	private static final Object sync = new Object();
	
	static {
		// Registered once per process at class load on the application context; any USB detach or
		// Bluetooth ACL disconnect starts a Disconnector pass, since the broadcast does not say
		// which input device left.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			log_.info("<stinit>");
			IntentFilter filter = new IntentFilter();
			filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			Application app = AndroidLibUtil.getApplication();
			if (app != null) {
				app.registerReceiver(new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						Log.i(getClass().getSimpleName(), "onReceive:"+intent.getAction());
						disconnector_.kick();
					}
				}, filter);
			}
		}
	}

	/**
	 * 254 marks every entry as unmapped so unlisted keys fire nothing.
	 */
	private void initZKeyCodeTable() {
		int length = keyCodeTable_.length;
		for (int i = 0; i < length; i++)
			keyCodeTable_[i] = 254;

		length = arcadeKeyTable_.length;
		for (int i = 0; i < length; i++)
			arcadeKeyTable_[i] = 254;
	}
	
	/**
	 * Assigns button indexes in the same order that setDefaultButtonConf labels them for the same
	 * type, and throws for an unknown type.
	 */
	private void setDefaultZKeyCodeTable() {
		initZKeyCodeTable();
		
		short b = 0x00;

		switch (mDeviceType) {
		case HidEventConfigure.DEVICE_TYPE_GAMEPAD:
			b = 0x00;
			keyCodeTable_[KEYCODE_BUTTON_A] = b++;

			keyCodeTable_[KEYCODE_BUTTON_B] = b++;
			keyCodeTable_[KEYCODE_BUTTON_C] = b++;
			keyCodeTable_[KEYCODE_BUTTON_X] = b++;
			keyCodeTable_[KEYCODE_BUTTON_Y] = b++;
			keyCodeTable_[KEYCODE_BUTTON_Z] = b++;
			
			// Skips indexes 6 and 7 so the D-pad starts at 8, the index setDefaultButtonConf
			// labels UP.
			b+=2;
			
			keyCodeTable_[KEYCODE_DPAD_UP] = b++;
			keyCodeTable_[KEYCODE_DPAD_DOWN] = b++;
			keyCodeTable_[KEYCODE_DPAD_LEFT] = b++;
			keyCodeTable_[KEYCODE_DPAD_RIGHT] = b++;
			keyCodeTable_[KEYCODE_DPAD_CENTER] = b++;
			keyCodeTable_[KEYCODE_BUTTON_L1] = b++;
			keyCodeTable_[KEYCODE_BUTTON_R1] = b++;
			keyCodeTable_[KEYCODE_BUTTON_L2] = b++;
			keyCodeTable_[KEYCODE_BUTTON_R2] = b++;
			keyCodeTable_[KEYCODE_BUTTON_THUMBL] = b++;
			keyCodeTable_[KEYCODE_BUTTON_THUMBR] = b++;
			keyCodeTable_[KEYCODE_BUTTON_START] = b++;
			keyCodeTable_[KEYCODE_BUTTON_SELECT] = b++;
			keyCodeTable_[KEYCODE_BUTTON_MODE] = b++;
			
			// Skips index 22, labelled POWER, so BUTTON_1 lands on 23, labelled "1".
			b++;
			
			keyCodeTable_[KEYCODE_BUTTON_1] = b++;
			keyCodeTable_[KEYCODE_BUTTON_2] = b++;
			keyCodeTable_[KEYCODE_BUTTON_3] = b++;
			keyCodeTable_[KEYCODE_BUTTON_4] = b++;
			keyCodeTable_[KEYCODE_BUTTON_5] = b++;
			keyCodeTable_[KEYCODE_BUTTON_6] = b++;
			keyCodeTable_[KEYCODE_BUTTON_7] = b++;
			keyCodeTable_[KEYCODE_BUTTON_8] = b++;
			keyCodeTable_[KEYCODE_BUTTON_9] = b++;
			keyCodeTable_[KEYCODE_BUTTON_10] = b++;
			keyCodeTable_[KEYCODE_BUTTON_11] = b++;
			keyCodeTable_[KEYCODE_BUTTON_12] = b++;
			keyCodeTable_[KEYCODE_BUTTON_13] = b++;
			keyCodeTable_[KEYCODE_BUTTON_14] = b++;
			keyCodeTable_[KEYCODE_BUTTON_15] = b++;
			keyCodeTable_[KEYCODE_BUTTON_16] = b++;
			
			break;
		case HidEventConfigure.DEVICE_TYPE_KEYBOARD:
			b = 0x00;
			keyCodeTable_[KEYCODE_X] = b++;
			keyCodeTable_[KEYCODE_C] = b++;
			keyCodeTable_[KEYCODE_S] = b++;
			keyCodeTable_[KEYCODE_D] = b++;
			keyCodeTable_[KEYCODE_F] = b++;
			keyCodeTable_[KEYCODE_V] = b++;
			keyCodeTable_[KEYCODE_G] = b++;
			keyCodeTable_[KEYCODE_B] = b++;
			
			keyCodeTable_[KEYCODE_I] = b++;
			keyCodeTable_[KEYCODE_K] = b++;
			keyCodeTable_[KEYCODE_J] = b++;
			keyCodeTable_[KEYCODE_L] = b++;
			
			keyCodeTable_[KEYCODE_DPAD_UP] = b++;
			keyCodeTable_[KEYCODE_DPAD_DOWN] = b++;
			keyCodeTable_[KEYCODE_DPAD_LEFT] = b++;
			keyCodeTable_[KEYCODE_DPAD_RIGHT] = b++;
			
			keyCodeTable_[KEYCODE_1] = b++;
			keyCodeTable_[KEYCODE_2] = b++;
			keyCodeTable_[KEYCODE_3] = b++;
			keyCodeTable_[KEYCODE_4] = b++;
			
			keyCodeTable_[KEYCODE_ALT_LEFT] = b++;
			keyCodeTable_[KEYCODE_ALT_RIGHT] = b++;
			
			keyCodeTable_[KEYCODE_ENTER] = b++;
			keyCodeTable_[KEYCODE_SPACE] = b++;
			keyCodeTable_[KEYCODE_TAB] = b++;
			
			break;
		case HidEventConfigure.DEVICE_TYPE_ARCADE:
			b = 0x00;
			// Arcade keys 5..12 map to buttons 0..7 and keys 1..4 to buttons 8..11; in the default
			// arcade configuration each arcade key index equals that button's game action code,
			// e.g. key 5 gives button 0 with action 5.
			arcadeKeyTable_[5] = b++;
			arcadeKeyTable_[6] = b++;
			arcadeKeyTable_[7] = b++;
			arcadeKeyTable_[8] = b++;
			arcadeKeyTable_[9] = b++;
			arcadeKeyTable_[10] = b++;
			arcadeKeyTable_[11] = b++;
			arcadeKeyTable_[12] = b++;
			arcadeKeyTable_[1] = b++;
			arcadeKeyTable_[2] = b++;
			arcadeKeyTable_[3] = b++;
			arcadeKeyTable_[4] = b++;
			break;

		default:
			throw new RuntimeException("unknown DEVICE_TYPE");
		}
	}

	/**
	 * Input arrives only through the Android event callbacks, so stream reads and writes are
	 * refused.
	 */
	@Override
	public byte[] read(byte[] buffer) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void write(byte[] data) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isConnected() {
		return isConnected_;
	}

	/**
	 * Acts only once per connection; it unregisters before firing the disconnection event and
	 * drops the controller, so setController is required again before a reconnect.
	 */
	@Override
	public void disconnect() throws IOException {
		log_.fine("disconnect() isConnected="+isConnected_);
		if (isConnected_) {
			manager_.removeHidEventAdapter(this);
			isConnected_ = false;
			zc_.fire_disconnectionEvent();
			zc_ = null;
		}
	}

	@Override
	public boolean supportsAsyncReading() throws IOException {
		log_.info("supportsAsyncReading()");
		return false;
	}

	@Override
	public void setAsyncReadListener(IAsyncReadListener arListener) throws IOException {
		throw new IOException();
	}
	


	/**
	 * Handles only this adapter's device id. Reports the first joystick whose adjusted values
	 * changed, and only that one for this event; a basic controller type reports only joystick 0.
	 * Positive values scale by 127 and negative ones by 128, so 0.444 becomes 56 and -1 becomes
	 * -128.
	 */
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		if (id_ != event.getDeviceId()) {
			return false;
		}
		
		if (_joystickInfoList != null) {
			for (JoystickInfo ji : _joystickInfoList) {
				if (ji.isMyMotionContainedInMotionEvent(event)) {
					if( zc_.getType() != Controller.TYPE_BASIC || ji.getId() == 0 ){
						float x, y;
						x = ji.getXFromMotionEvent(event);
						y = ji.getYFromMotionEvent(event);
						
						x = x > 0 ? x * 127 : x * 128;
						y = y > 0 ? y * 127 : y * 128;
						
						return zc_.fire_joystickMoved(ji.getId(), (int)x, (int)y, (int)(ji.getXmin()*128), (int)(ji.getXmax()*127), (int)(ji.getYmin()*128), (int)(ji.getYmax()*127));
					}
				}
			}
			// No joystick changed, so the event is consumed exactly when the controller is
			// enabled.
			return zc_.isEnabled();
		} else {
			// Without joystick info the event's primary X/Y is sent as joystick 0 over the full
			// -128..127 range.
			final float eventX = event.getX();
			final float eventY = event.getY();
			return zc_.fire_joystickMoved(0, (int)(eventX > 0 ? eventX * 127 : eventX * 128), (int)(eventY > 0 ? eventY * 127 : eventY * 128), -128, 127, -128, 127);
		}
	}
	
	/**
	 * Only key codes A..Z with a nonzero table entry have an arcade key; the result is that key's
	 * button index, or 254 for any other key.
	 */
	private int toButtonEventDeviceTypeArcade(int keyCode){
		short ka;
		if(KEYCODE_A <= keyCode && keyCode <= KEYCODE_Z &&
				(ka=KEYCODETABLE_ARCADE[keyCode-KEYCODE_A])!=0)
		{
			return arcadeKeyTable_[ka];
		}
		else
			return 254;
	}

	/**
	 * Looks up the button for the key code, ignores unmapped keys (254) and keys already marked
	 * pressed, then fires a press. For the basic controller type only buttons 0..3 fire, though
	 * the pressed flag is still recorded. Returns the controller's enabled state when nothing
	 * fires.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (id_ != event.getDeviceId()) {
			return false;
		}
		int button;
		
		switch (mDeviceType) {
		case HidEventConfigure.DEVICE_TYPE_GAMEPAD:
		case HidEventConfigure.DEVICE_TYPE_KEYBOARD:
			// Raw key code indexes the table directly, so the key code must be within
			// 0..KeyEvent.getMaxKeyCode().
			button = keyCodeTable_[keyCode];	
			break;
		case HidEventConfigure.DEVICE_TYPE_ARCADE:
			button = toButtonEventDeviceTypeArcade(keyCode);
			// Arcade handling returns directly and never reaches the shared pressed check below;
			// each key down flips the button's state.
			if( button != 254 ){
				// arcade keys toggle between pressed and released on each key down
				if (zKeyState_[button] == 0) {
					zKeyState_[button] = 1;
					return zc_.fire_buttonPressed(button);
				}
				else {
					zKeyState_[button] = 0;
					return zc_.fire_buttonReleased(button);
				}
			}
			break;
		default:
			button = 254;
			break;
		}

		if ( button != 254 && zKeyState_[button] == 0) {
			zKeyState_[button] = 1;
			
			if (zc_.getType() == Controller.TYPE_BASIC ){
				switch (button){
				// this controller type only reports buttons 0 to 3
				case 0 :
				case 1 :
				case 2 :
				case 3 :
					return zc_.fire_buttonPressed(button);
				default:
					break;
				}
				return zc_.isEnabled();
			}	
			return zc_.fire_buttonPressed(button);
		}
		return zc_.isEnabled();
	}

	
	/**
	 * Mirrors onKeyDown: fires a release only for a mapped button currently marked pressed, with
	 * the same basic-type limit to buttons 0..3.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (id_ != event.getDeviceId()) {
			return false;
		}
		
		short button;
		
		switch (mDeviceType) {
		case HidEventConfigure.DEVICE_TYPE_GAMEPAD:
		case HidEventConfigure.DEVICE_TYPE_KEYBOARD:
			button = keyCodeTable_[keyCode];	
			break;
		// Arcade devices fall here, so key-up never changes their state; onKeyDown toggles them
		// instead.
		default:
			button = 254;
			break;
		}

		if (button != 254 && zKeyState_[button] == 1) {
			zKeyState_[button] = 0;
			
			if (zc_.getType() == Controller.TYPE_BASIC ){
				switch (button){
				// this controller type only reports buttons 0 to 3
				case 0 :
				case 1 :
				case 2 :
				case 3 :
					return zc_.fire_buttonReleased(button);
				default:
					break;
				}
				return zc_.isEnabled();
			}	
			return zc_.fire_buttonReleased(button);
		}

		return zc_.isEnabled();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + '[' + uri_ + ',' + name_ + ']';
	}

	private HidEventConfigure hidEventConfigure_;

	/**
	 * Runs after a detach broadcast: asks each registered adapter to check whether its device id
	 * is still listed, and retries every 250 ms while no adapter has disconnected. kick allows 5
	 * retries, so up to 6 checks span about 1.25 s. Retrying stops as soon as any adapter
	 * disconnects in a pass.
	 */
	static private class Disconnector implements Runnable {
		private final List<IHidEventAdapter> adapters_ = manager_.getAdapters();
		private int trycnt_;
		
		public void kick(){
			// Resets the retry budget on every broadcast, then checks at once on the calling
			// thread.
			trycnt_ = 5;
			run();
		}

		@Override
		public void run() {
			boolean b = false;
			// Locks the same list that connect scans, so no adapter can register partway through
			// the pass.
			synchronized (adapters_) {
				if (adapters_.size() == 0) 
				{
					return;
				}
				
				// a copy: disconnect() removes the adapter from the list
				for (IHidEventAdapter a : adapters_.toArray(new IHidEventAdapter[0])) {
					if (a instanceof AndroidHidEventAdapter) {
						b |= ((AndroidHidEventAdapter)a).notifyUsbDeviceDetached();
					}
				}
			}
			if (!b) {
				if (trycnt_ > 0) {
					Log.d(TAG,"tring to disconnect. trycnt="+trycnt_);
					trycnt_--;
					handler_.postDelayed(this, 250);
				}
			}
		}
	}

	/**
	 * Returns false while the device id is still listed; otherwise disconnects, ignoring
	 * IOException, and returns true so Disconnector stops retrying.
	 */
	boolean notifyUsbDeviceDetached() {
		log_.fine("notifyUsbDeviceDetached() id="+id_);
		boolean b = checkIdExist(id_);
		if (b) return false; 
		
		try {
			disconnect();
		}
		catch (IOException e) {}
		return true;
	}

	@SuppressWarnings("unused")
	private static final boolean DEBUG_REFLECTION = false; 
	@SuppressWarnings("unused")
	private static final String TAG_REFLECTION = "DEBUG";
}
