/*
 * Finds game controllers and keyboards among bonded Bluetooth peripherals and system input
 * devices, and registers them with the current input manager held in mManager. StartScan registers
 * a broadcast receiver for Bluetooth events and an input-device listener; StopScan cancels the
 * pending timers and unregisters both. Bluetooth connect and disconnect events schedule
 * FindJoyStickTask on timers, which call ScanHIDandSpp or RemoveDevice. ScanHIDandSpp picks a HID,
 * "special" or SPP connection path from the mDeviceType of the device returned by GetDevice. Scans
 * and timer tasks share the objSyncScan lock and the mbIsMustUseSpp flag, which is recomputed
 * before each scan.
 */
package com.cyveto.zenralia.input.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.view.InputDevice;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;
import com.cyveto.zenralia.input.base.DeviceType;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;
import com.cyveto.zenralia.input.base.ZenraliaInputConfig;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceFactory;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceHelper;
import com.cyveto.zenralia.input.hid.ZenraliaHIDGeneral;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class ZenraliaBluetoothFactoryNew extends ZenraliaInputDeviceFactory implements InputManager.InputDeviceListener {
	private static ZenraliaBluetoothFactoryNew mFactory = null;

	private final static String TAG = ZenraliaBluetoothFactoryNew.class.getSimpleName();
	private final String CONNECTION = "bluetooth" ;
	private final String ZENRALIA_5_KEYBOARD = "zenralia5_BL";
		
	/**
	 * Lock held by every scan and every timer task, so a timer-driven scan never overlaps Scan,
	 * ScanHID or ReconnectSpp.
	 */
	private Object objSyncScan = new Object();
	// 1: HID和SPP, 2: 仅HID, 3: 仅SPP
	private int mScanProtocol = 1;
	
	/**
	 * Pending scan timer after a connect event; non-null means a scan is already queued, so
	 * further connect events for any device are dropped until the task clears it.
	 */
	Timer mTimerScanOnBluetoothMsg = null;
	/**
	 * Guards mTimerScanOnBluetoothMsg; FindJoyStickTask takes it while already holding
	 * objSyncScan, so that is the lock order.
	 */
	Object mSyncTimerScan = new Object();
	/**
	 * Adapter state that BluetoothStateSendTask reports; Scan overwrites it with the live state
	 * before scanning.
	 */
	int mBluetoothState = BluetoothAdapter.STATE_ON;
	
	/**
	 * Runs on the main thread for the actions registered in RegisterJoyStickReceiver; connect work
	 * is deferred to timers rather than done here.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {			
			String action = intent.getAction();
			BluetoothDevice device;
			
			switch (action) {
			// A device that connects before bonding finishes is handled by the BOND_STATE_CHANGED
			// branch once it reaches BOND_BONDED.
			case BluetoothDevice.ACTION_ACL_CONNECTED:
				device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int devicestate = device.getBondState();
				ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - ACTION_ACL_CONNECTED: "
						+ device.getName() + device.getAddress()
						+ " : " + devicestate);
				
				if (devicestate == BluetoothDevice.BOND_BONDED)
				{
					onBluetoothDeviceConnect(device);
				}
				break;
			// Both this branch and ACL_CONNECTED can fire for the same device;
			// onBluetoothDeviceConnect keeps only one scan pending, so the second call is ignored.
			case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
				device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				devicestate = device.getBondState();
				ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - BOND_STATE_CHANGED: "
						+ device.getName() + device.getAddress()
						+ " : " + devicestate);
				
				switch(devicestate)
				{
				case BluetoothDevice.BOND_BONDED:
					ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - BOND_STATE_CHANGED: "
							+ device.getName() + device.getAddress()
							+ " : " + devicestate);
					onBluetoothDeviceConnect(device);
					break;
				default:
					break;
				}
				break;
			case BluetoothAdapter.ACTION_STATE_CHANGED:
				int state = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
				ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - BluetoothAdapter: "
						+ action + " - new state" + state);
				// Forwards every adapter state change straight to the manager, separately from the
				// one-time report done by BluetoothStateSendTask.
				setBluetoothState(state);
				break;
			case BluetoothDevice.ACTION_CLASS_CHANGED:

				break;
			// No break, so a disconnect request is handled exactly like a completed disconnect.
			case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:

			case BluetoothDevice.ACTION_ACL_DISCONNECTED:
				device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				devicestate = device.getBondState();
				ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - ACTION_ACL_DISCONNECTED: "
						+ device.getName() + device.getAddress()
						+ " : " + devicestate);
				
				// Removal runs for bonded and unbonded devices alike; only a device still in
				// BOND_BONDING is left alone.
				if ( devicestate ==  BluetoothDevice.BOND_NONE || devicestate ==  BluetoothDevice.BOND_BONDED)
				{
					ZenraliaSDK.LogTrace(TAG + " RemoveDevice: " + device.getName() + device.getAddress());
					Timer mTimer = new Timer();
						// The period of 1000 ms never takes effect, because FindJoyStickTask
						// cancels its own timer after the first run; removal therefore happens
						// once, immediately, on a timer not tracked by StopScan.
						mTimer.schedule(new FindJoyStickTask(mTimer,device,false,mbIsMustUseSpp), 0, 1000);
					}
				break;
			default :
				break;

			}
		}
	};

	/**
	 * Synchronized on the factory so the receiver thread and the timer thread never report adapter
	 * states to the manager at the same time.
	 */
	synchronized void setBluetoothState(int state) {
		mManager.onBluetoothAdapterStateChanged(state);
	}
	
	/**
	 * Non-peripheral classes (audio, phones and so on) are ignored. Delay depends on
	 * mScanProtocol: 3 queues the scan after 500 ms, 1 after 5000 ms, and other values queue
	 * nothing.
	 */
	void onBluetoothDeviceConnect(BluetoothDevice device) {
		if (BluetoothClass.Device.Major.PERIPHERAL != device.getBluetoothClass().getMajorDeviceClass())
			return;
		
		synchronized (mSyncTimerScan) {
			ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
			if (null == mTimerScanOnBluetoothMsg) {
				mTimerScanOnBluetoothMsg = new Timer();	
				mbIsMustUseSpp = TestIsMustUseSpp();
				switch (mScanProtocol) {
				case 3: // 仅SPP
					mTimerScanOnBluetoothMsg.schedule(new FindJoyStickTask(mTimerScanOnBluetoothMsg, device, true,mbIsMustUseSpp), 500);
					break;
				case 1: // HID和SPP
					mTimerScanOnBluetoothMsg.schedule(new FindJoyStickTask(mTimerScanOnBluetoothMsg, device, true,mbIsMustUseSpp), 5000);
					break;
				default:
					break;
				}
				ZenraliaSDK.LogTrace(TAG + "<<<<<<<<");
			}	
		}
	}
		
	/**
	 * Maps the Bluetooth device to the same unique name used at connect time and disconnects it
	 * only if the manager still lists it.
	 */
	protected void RemoveDevice(BluetoothDevice device) {
 		ZenraliaSDK.LogTrace(TAG + " RemoveDevice:>>>>>" + device.getName() + device.getAddress());
		String uniqueName = ZenraliaInputDeviceHelper.getUniqueName(device);
		if (mManager.IsConnected(uniqueName)) {
			ZenraliaSDK.LogTrace(TAG + " Remove Device from list " + device.getName() + device.getAddress());
			mManager.onDisconnect(uniqueName);
		}
		ZenraliaSDK.LogTrace(TAG + " RemoveDevice:<<<<<" + device.getName() + device.getAddress());
	}

	/**
	 * Set once the receiver is registered, so repeated StartScan calls do not register it twice.
	 */
	boolean isRegisterJoyStickReceiver = false;
	private Activity mActivity;

	/**
	 * Must run before any connect events can arrive; the receiver stays active until
	 * UnregisterJoyStickReceiver.
	 */
	private void RegisterJoyStickReceiver(Activity activity) {
		if (false == isRegisterJoyStickReceiver){
			IntentFilter filter = new IntentFilter();
	
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			filter.addAction(BluetoothDevice.ACTION_CLASS_CHANGED);
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			
			filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
			filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);

			activity.registerReceiver(receiver, filter);
			isRegisterJoyStickReceiver = true;
		}
	}

	/**
	 * Set by StartScan and cleared by StopScan.
	 */
	boolean isScanning = false;

	/**
	 * Lazily creates the single instance; every call rebinds mManager to the current slave
	 * manager, so the returned factory always reports to the latest one.
	 */
	public static ZenraliaBluetoothFactoryNew getZenraliaBluetoothFactory() {
		if (mFactory == null) {
			mFactory = new ZenraliaBluetoothFactoryNew();
		}
		
		mFactory.mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
		
		return mFactory;
	}

	private ZenraliaInputManagerBaseClass mManager  = null;
	
	/**
	 * Called for each new input device. With protocol 3 (SPP only) no HID scan is done, yet the
	 * result is still true.
	 */
	boolean ScanHID(int deviceId) {
		synchronized(objSyncScan) {
			if (3 == mScanProtocol)
				return true; // 当前需要连接SPP，不扫描HID
			
			mbIsMustUseSpp = TestIsMustUseSpp();
			_ScanHID(deviceId);			
		}
		
		return true;
	}

	// 按输入设备ID查找并连接对应的HID设备
	boolean ScanHIDDevice(int deviceId) {
		// Connects the input device whose id matches deviceId, if it has a gamepad, joystick or
		// keyboard source and is not yet connected; returns true only when the manager accepts it.
		List<InputDevice> devices = ZenraliaInputDeviceHelper.getAllInputDeviceList();
		Iterator<InputDevice> iterator = devices.iterator();
		InputDevice device;
		
		while (iterator.hasNext()) {
			device = iterator.next();
			if (null == device)
				continue;

			boolean isGamepad = false;
			int source = device.getSources();
			// Each test requires all bits of the source constant, not just one of them.
			if ((source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD 
					|| (source & InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK
					|| (source & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD
					|| (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK){
				isGamepad = true;						
			}
			
			if (isGamepad) {
				if (device.getId() == deviceId) {
					String uniqueName = ZenraliaInputDeviceHelper.getUniqueName(device);
					if (!mManager.IsConnected(uniqueName)) {
						ZenraliaInputBase zenraliaHID = null;
						// Exact name match picks the Zenralia5 handler; any other name gets the
						// general HID handler.
						if (ZENRALIA_5_KEYBOARD.equals(device.getName())) {
							zenraliaHID = new Zenralia5();
						}
						else
							zenraliaHID = new ZenraliaHIDGeneral();
						zenraliaHID.setType(ZenraliaInputBase.TYPE_HID);
						zenraliaHID.HidID = device.getId();
						zenraliaHID.Init(device.getName(),
								uniqueName,
								CONNECTION, device);
						if (mManager.onConnect(zenraliaHID)) {
							ZenraliaSDK.LogTrace(TAG + "<<<<<<mManager.onConnect" + uniqueName);
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}

	// 从列表中找到蓝牙设备上的HID设备，没有找到的则添加
	boolean ScanHIDDevice(BluetoothDevice bluetoothDevice) {
		// Uses the device type of the GetDevice result, or of a fresh ZenraliaBluetoothHID when
		// none is found. Types not listed, such as ZENRALIA1, return false. ZENRALIA3 and 4 go
		// straight to the HID path here, whatever mScanProtocol says.
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		boolean rc = false;
		
		if (null == bluetoothDevice) {
			ZenraliaSDK.LogTrace(TAG + "<<<<<<<" + "null == bluetoothDevice");
			return false;
		}
		
		ZenraliaInputBase myDevice = this.GetDevice(bluetoothDevice.getName());
		if (null == myDevice)
			myDevice = new ZenraliaBluetoothHID();

		switch (myDevice.mDeviceType) {
		case DeviceType.DEVICE_TYPE_BLUETOOTH_GENERAL:
			ZenraliaSDK.LogTrace(TAG + " " + "DEVICE_TYPE_BLUETOOTH_GENERAL");
			rc = ConnectHIDBluetoothGeneral(myDevice, bluetoothDevice);
			break;
		case DeviceType.DEVICE_TYPE_HID_SPECIAL:
			ZenraliaSDK.LogTrace(TAG + " " + "DEVICE_TYPE_HID_SPECIAL");
			rc = ConnectHIDSpecial(myDevice, bluetoothDevice);
			break;
		case DeviceType.DEVICE_TYPE_ZENRALIA2:
			ZenraliaSDK.LogTrace(TAG + " " + "DEVICE_TYPE_ZENRALIA2");
			rc = ConnectZenralia2(myDevice, bluetoothDevice);
			break;
		case DeviceType.DEVICE_TYPE_ZENRALIA4:
		case DeviceType.DEVICE_TYPE_ZENRALIA3:
			ZenraliaSDK.LogTrace(TAG + " " + "DEVICE_TYPE_ZENRALIA3 or DEVICE_TYPE_ZENRALIA4");
			rc = ConnectZenralia3and4HID(myDevice, bluetoothDevice);
			break;
		}

		return rc;
	}

	/**
	 * Only ZENRALIA3 and ZENRALIA4 devices known to GetDevice get an SPP connection; unknown names
	 * and other types return false.
	 */
	boolean ScanSpp(BluetoothDevice btDevice) {
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		if (null == btDevice) {
			ZenraliaSDK.LogTrace(TAG + ">>>>>>>>" + "null == bluetoothDevice");
			return false;
		}
		
		boolean rc = false;
		ZenraliaInputBase myDevice = GetDevice(btDevice.getName());
		if (null == myDevice) {
			ZenraliaSDK.LogTrace(TAG + ">>>>>>>>" + "myDevice == null");
			return false;
		}

		switch (myDevice.mDeviceType) {
		case DeviceType.DEVICE_TYPE_ZENRALIA4:
		case DeviceType.DEVICE_TYPE_ZENRALIA3:
			rc = ConnectZenralia3and4Spp(myDevice, btDevice);
			break;
		}
		
		ZenraliaSDK.LogTrace(TAG + "<<<<<<");
		return rc;
	}

	/**
	 * Connects to an input device named in badBluetoothNameList instead of one named after the
	 * Bluetooth device.
	 */
	boolean ConnectZenraliaOnSpecial(ZenraliaInputBase myDevice, BluetoothDevice btDevice) {
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		// 找到输入设备进行连接
		for (String deviceName : badBluetoothNameList) {
			List<InputDevice> deviceList = ZenraliaInputDeviceHelper.getInputDeviceList(deviceName);
			// Acts only when exactly one input device has that name; zero or several matches move
			// on to the next name.
			if (deviceList.size() == 1) {
				String uniqueName = ZenraliaInputDeviceHelper.getUniqueName(deviceList.get(0));
				// An already connected match counts as success without re-initialising myDevice.
				if (mManager.IsConnected(uniqueName)) {
					ZenraliaSDK.LogTrace(TAG + "<<<<<<" + "mManager.IsConnected true");
					return true;
				}
				myDevice.setType(ZenraliaInputBase.TYPE_HID);
				myDevice.HidID = deviceList.get(0).getId();
				myDevice.Init(deviceList.get(0).getName(), uniqueName, 
						CONNECTION, deviceList.get(0));
				if (mManager.onConnect(myDevice)) {
					ZenraliaSDK.LogTrace(TAG + "<<<<<<mManager.onConnect" + uniqueName);
					return true;
				}
			}
		}
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
		return false;
	}

	boolean ConnectZenraliaHID(ZenraliaInputBase myDevice, BluetoothDevice btDevice) {
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		// Only the first non-null input device with the Bluetooth device's name is considered; the
		// loop returns on it. Already connected gives true, a refused connection false, and no
		// match at all false.
		List<InputDevice> devices = ZenraliaInputDeviceHelper.getInputDeviceList(btDevice.getName());
		Iterator<InputDevice> iterator = devices.iterator();

		while (iterator.hasNext()) {
			InputDevice device = iterator.next();
			if (null == device) {
				continue;
			}

			String uniqueName = ZenraliaInputDeviceHelper.getUniqueName(device);
			ZenraliaSDK.LogTrace(TAG + " begin to connect device:" + uniqueName);
			if (!IsConnected(uniqueName)) {
				ZenraliaSDK.LogTrace(TAG + " device:" + uniqueName + "not in the list");
				myDevice.setType(ZenraliaInputBase.TYPE_HID);
				myDevice.HidID = device.getId();
				myDevice.Init(device.getName(), uniqueName, CONNECTION, device);
				if (mManager.onConnect(myDevice)) {
					return true;
				}
				return false;
			}
			return true;
		}
		ZenraliaSDK.LogTrace(TAG + "<<<<<<");
		return false;
	}

	/**
	 * mbIsMustUseSpp must be set before calling, as ScanHIDandSpp and ScanHID do.
	 */
	boolean ConnectZenralia3and4HID(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice) {
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		boolean rc = false;
		if (mbIsMustUseSpp) {
			ZenraliaSDK.LogTrace(TAG + " " + "MustUseSpp " + mbIsMustUseSpp);
			rc = ConnectZenraliaOnSpecial(myDevice, bluetoothDevice);
		} else {
			ZenraliaSDK.LogTrace(TAG + " " + "MustUseSpp " + mbIsMustUseSpp);
			rc = ConnectZenraliaHID(myDevice, bluetoothDevice);
		}
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
		return rc;
	}

	/**
	 * Registers the device as a private-type connection bound to the BluetoothDevice and hands it
	 * to ReadyToConnect instead of onConnect. Returns true even when the device is already
	 * connected or the connection has not happened yet.
	 */
	boolean ConnectZenralia3and4Spp(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice) {
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");	
		String uniqueName = ZenraliaInputDeviceHelper.getUniqueName(bluetoothDevice);
		ZenraliaSDK.LogTrace(TAG + " unique name is " + uniqueName);
		if (!IsConnected(uniqueName)) {
			myDevice.setType(ZenraliaInputBase.TYPE_PRIVATE);
			myDevice.Init(bluetoothDevice.getName(), uniqueName, CONNECTION, bluetoothDevice);
			mManager.ReadyToConnect(myDevice);
		}
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
		return true;
	}

	/**
	 * With protocol 1, a HID attempt that returns false is followed by an SPP attempt, which
	 * always returns true, so the result is true. With 2 only HID is tried, with 3 only SPP; any
	 * other value returns false.
	 */
	boolean ConnectZenralia3and4(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice) {
		boolean rc = false;
		switch (mScanProtocol) {
		case 1: // HID和SPP
			rc = ConnectZenralia3and4HID(myDevice, bluetoothDevice);
			if (rc)
				return rc;
			rc = ConnectZenralia3and4Spp(myDevice, bluetoothDevice);
			return rc;
		case 2: // 仅HID
			rc = ConnectZenralia3and4HID(myDevice, bluetoothDevice);
			return rc;
		case 3: // 仅SPP
			rc = ConnectZenralia3and4Spp(myDevice, bluetoothDevice);
			return rc;
		}
		return false;
	}

	boolean ConnectZenralia3(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice) {
		return ConnectZenralia3and4(myDevice, bluetoothDevice);
	}

	boolean ConnectZenralia4(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice) {
		return ConnectZenralia3and4(myDevice, bluetoothDevice);
	}


	/**
	 * Shared HID path for ZENRALIA2, HID_SPECIAL and BLUETOOTH_GENERAL types; mbIsMustUseSpp
	 * chooses between the name-list match and the device-name match.
	 */
	boolean ConnectDeviceHID(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice) {
		boolean rc = false;
		if (true == mbIsMustUseSpp)
			rc = ConnectZenraliaOnSpecial(myDevice, bluetoothDevice);
		else
			rc = ConnectZenraliaHID(myDevice, bluetoothDevice);
			
		return rc;
	}
	
	boolean ConnectZenralia2(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice) {
		return ConnectDeviceHID(myDevice, bluetoothDevice);
	}

	boolean ConnectHIDSpecial(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice) {
		return ConnectDeviceHID(myDevice, bluetoothDevice);
	}

	boolean ConnectHIDBluetoothGeneral(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice) {
		return ConnectDeviceHID(myDevice, bluetoothDevice);
	}

	/**
	 * Private-type connection for ZENRALIA1 devices; the result of onConnect is not checked, so
	 * the method always returns true.
	 */
	boolean ConnectZenralia1(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice) {
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		String uniqueName = ZenraliaInputDeviceHelper.getUniqueName(bluetoothDevice);
		ZenraliaSDK.LogTrace(TAG + " begin to connect device:" + uniqueName);
		if (!IsConnected(uniqueName)) {
			ZenraliaSDK.LogTrace(TAG + " device:" + uniqueName + "not in the list");
			myDevice.setType(ZenraliaInputBase.TYPE_PRIVATE);
			myDevice.Init(bluetoothDevice.getName(), uniqueName, CONNECTION, bluetoothDevice);
			mManager.onConnect(myDevice);
		}

		ZenraliaSDK.LogTrace(TAG + "<<<<<<<<");
		return true;
	}
	
	
	
	/**
	 * Input-device names whose presence sets mbIsMustUseSpp; ConnectZenraliaOnSpecial then binds
	 * to these input devices instead.
	 */
	final String[] badBluetoothNameList = {
			"MTK BT HID",
			"Broadcom Bluetooth HID",
	};
	
	/**
	 * Recomputed before every scan, so it follows the input devices present at that moment.
	 */
	boolean mbIsMustUseSpp = false;
	
	/**
	 * Returns true as soon as any current input device has a name exactly equal to a list entry. A
	 * device whose lookup throws is logged and treated as absent.
	 */
	boolean TestIsMustUseSpp() {
		int[] deviceIds = InputDevice.getDeviceIds();
		for (String deviceName : badBluetoothNameList) {
			for (int i = 0; i < deviceIds.length; i++) {
				InputDevice inputDevice = null;
				try {
					inputDevice = InputDevice.getDevice(deviceIds[i]);
				} catch (Exception e) {
					e.printStackTrace();
					ZenraliaSDK.LogTrace(e.getMessage());
				}
				
				if (null != inputDevice && inputDevice.getName().equals(deviceName)) { 
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Main per-device entry used by _Scan and FindJoyStickTask. Unlike
	 * ScanHIDDevice(BluetoothDevice), ZENRALIA3 and 4 go through ConnectZenralia3and4, so SPP may
	 * be tried after HID.
	 */
	boolean ScanHIDandSpp(BluetoothDevice bluetoothDevice, String deviceName) {
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		boolean rc = false;
		mbIsMustUseSpp = TestIsMustUseSpp();
		ZenraliaInputBase myDevice = this.GetDevice(deviceName);
		if (null == myDevice)
			myDevice = new ZenraliaBluetoothHID();

		switch (myDevice.mDeviceType) {
		case DeviceType.DEVICE_TYPE_BLUETOOTH_GENERAL:
			ZenraliaSDK.LogTrace(TAG + " " + "device type:DEVICE_TYPE_BLUETOOTH_GENERAL");
			rc = ConnectHIDBluetoothGeneral(myDevice, bluetoothDevice);
			break;
		case DeviceType.DEVICE_TYPE_HID_SPECIAL:
			ZenraliaSDK.LogTrace(TAG + " " + "device type:DEVICE_TYPE_HID_SPECIAL");
			rc = ConnectHIDSpecial(myDevice, bluetoothDevice);
			break;
		case DeviceType.DEVICE_TYPE_ZENRALIA2:
			ZenraliaSDK.LogTrace(TAG + " " + "device type:DEVICE_TYPE_ZENRALIA2");
			rc = ConnectZenralia2(myDevice, bluetoothDevice);
			break;
		case DeviceType.DEVICE_TYPE_ZENRALIA3:
			ZenraliaSDK.LogTrace(TAG + " " + "device type:DEVICE_TYPE_ZENRALIA3");
			rc = ConnectZenralia3(myDevice, bluetoothDevice);
			break;
		case DeviceType.DEVICE_TYPE_ZENRALIA4:
			ZenraliaSDK.LogTrace(TAG + " " + "device type:DEVICE_TYPE_ZENRALIA4");
			rc = ConnectZenralia4(myDevice, bluetoothDevice);
			break;
		}
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<");
		return rc;
	}

	/**
	 * Only devices that GetDevice maps to ZENRALIA1 are connected; everything else returns false.
	 */
	boolean _ScanZenralia1(BluetoothDevice bluetoothDevice) {
		 ZenraliaInputBase myDevice = GetDevice(bluetoothDevice.getName());
		 if (null == myDevice)
			 return false;
		 
		 if (DeviceType.DEVICE_TYPE_ZENRALIA1 != myDevice.mDeviceType)
			 return false;
		 
		 return ConnectZenralia1(myDevice, bluetoothDevice);
	}

	void ScanZenralia1() {
		BluetoothAdapter adapter = mAdapter;

		// With no adapter cached, this call only fetches it and scans nothing; the next call does
		// the scan.
		if (null == adapter) {
			mAdapter = BluetoothAdapter.getDefaultAdapter();
		} else {
			if (adapter.isEnabled()) {
				Set<BluetoothDevice> bondedDevice = adapter.getBondedDevices();
				for (BluetoothDevice bluetoothDevice : bondedDevice) {
					if (null == bondedDevice) {
						continue;
					}

					_ScanZenralia1(bluetoothDevice);
				}
			}
		}
	}

	/**
	 * Returns true when the USB manager lists at least one device; a missing activity or any
	 * exception gives false.
	 */
	private boolean isHaveUSBDevice(){
		boolean ret = false;
		try {
			if (mActivity == null)
				return false;
		    UsbManager manager = (UsbManager)mActivity.getSystemService(Context.USB_SERVICE);
	        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
	        int count = deviceList.size();
	        ret = (count != 0);
		} catch (Exception e) {
			
		}
		
		return ret;
	}

	/**
	 * 手机已连接的设备
	 * 
	 * 扫描已经配对的所有蓝牙设备，如果是“游戏设备”，则进行去尝试连接的步骤
	 * 再进行扫描“之前未被识别”的输入设备
	 */
	
	public void _Scan() {
		// The same cached-adapter rule applies: a first call with mAdapter null skips the bonded
		// devices.
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		final BluetoothAdapter adapter = mAdapter;
		if (null == adapter) {
			mAdapter = BluetoothAdapter.getDefaultAdapter();
		} else {
			if (adapter.isEnabled()) {				
				Set<BluetoothDevice> bondedDevice = adapter.getBondedDevices();

				for (BluetoothDevice bluetoothDevice : bondedDevice) {
					if (null == bondedDevice) {
						continue;
					}
					
					// Only peripheral-class bonded devices are tried.
					if (BluetoothClass.Device.Major.PERIPHERAL != bluetoothDevice.getBluetoothClass().getMajorDeviceClass()) {							
						continue;
					}
					String deviceName = bluetoothDevice.getName();
					ZenraliaSDK.LogTrace(TAG + " _Scan Device:" + deviceName + "  " + bluetoothDevice.getBluetoothClass().getMajorDeviceClass());

					Log.e(TAG, " _Scan Device:" + deviceName + "  " + bluetoothDevice.getBluetoothClass().getMajorDeviceClass());

					ScanHIDandSpp(bluetoothDevice, deviceName);
				}
			}
		}

		// Runs even when Bluetooth is off or the adapter is missing, so wired and built-in
		// controllers are still picked up.
		ScanOtherInputDevice();
		
		if (null == mBluetoothStateSendTimer) {
			mBluetoothStateSendTimer = new Timer();
		}
		// Queues a one-shot report of mBluetoothState 500 ms later; once bBluetoothStateSent is
		// true, later tasks report nothing.
		mBluetoothStateSendTimer.schedule(new BluetoothStateSendTask(),500);

		ZenraliaSDK.LogTrace(TAG + "<<<<<<<");
	}

	String[] getUselessInputDeviceNames() {
		// 获得用户设置消除的名称
		String useless = ZenraliaSDK.GetEliminateBuiltin();
		// Parses the eliminated-device setting as a JSON array and converts each element with
		// toString. Any exception while parsing returns null, which ScanOtherInputDevice treats as
		// "exclude nothing". For ["Touch","Remote"] the result is {"Touch","Remote"}.
		String[] deviceNameList = null;
		
		try {
			JSONArray deviceArray = new JSONArray(useless);
			deviceNameList = new String[deviceArray.length()];
			for (int i = 0; i < deviceArray.length(); i++) {
				deviceNameList[i] = deviceArray.get(i).toString();
			}
			return deviceNameList;
		} catch (Exception e) {
	        return null;
		}
	}

	void ScanOtherInputDevice() {
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		List<InputDevice> devices = ZenraliaInputDeviceHelper.getAllInputDeviceList();
		String[] deviceNameList = getUselessInputDeviceNames();
		// This list is the config's own object, so adding the Zenralia5 name changes the shared
		// config list itself.
		ArrayList<String> filterList = ZenraliaInputConfig.getZenraliaInputConfig().keyboardWhitelist; 
		filterList.add(ZENRALIA_5_KEYBOARD);
		boolean isFilter = true;
		boolean isZenralia5VRKeyboard = false;
		Iterator<InputDevice> iterator = devices.iterator();
		while (iterator.hasNext()) {
			InputDevice device = iterator.next();
			isFilter = true;
			
			if (null == device)
				continue;
			
			int source = device.getSources();
			// Gamepad and joystick sources are always accepted. Anything else is accepted only if
			// its name is whitelisted and it has a keyboard source.
			if ((source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD 
					|| (source & InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK
					|| (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK){					
			} else {
				// A keyboard-source device named "X" with "X" absent from the whitelist is
				// skipped.
				isFilter = false;
				for (String name : filterList) {
					if (name.equals(device.getName())) {
						if ((source & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD) {
							isFilter = true;
							break;
						}
					}
				}
			}
			
			if (!isFilter) {
				continue;
			}		
				
			if (ZENRALIA_5_KEYBOARD.equals(device.getName())) {
				isZenralia5VRKeyboard = true;
			} else {
				isZenralia5VRKeyboard = false;
			}
				
			boolean isLegalKeyboard = true;
			// Exclusion is by substring: the entry "Touch" rejects "Touch Pad 2".
			if (deviceNameList != null) {
				for (String useless : deviceNameList) {
					if (device.getName().contains(useless)) {
						isLegalKeyboard = false;
						break;
					}
				}
			}
			
			if (!isLegalKeyboard) {
				continue;
			}

			ZenraliaInputBase zenraliaInput = null;
			String uniqueName = ZenraliaInputDeviceHelper.getUniqueName(device);
			// Devices already connected are skipped, so repeated scans only add new ones; a device
			// the manager refuses is tried again on the next scan.
			if (mManager.IsConnected(uniqueName))
				continue;
					
			if (isZenralia5VRKeyboard)
				zenraliaInput = new Zenralia5();
			else
				zenraliaInput = new ZenraliaHIDGeneral();
			
			zenraliaInput.setType(ZenraliaInputBase.TYPE_HID);
			zenraliaInput.HidID = device.getId();
			
			zenraliaInput.Init(device.getName(),uniqueName, CONNECTION, device);
			if (mManager.onConnect(zenraliaInput)) {
				ZenraliaSDK.LogTrace(TAG + "<<<<<<mManager.onConnect" + uniqueName);
			}
		}
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<");
	}

	/**
	 * Called under objSyncScan from ScanHID.
	 */
	public void _ScanHID(int deviceId) {
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		boolean bRet = false;

		final BluetoothAdapter adapter = mAdapter;
		if (null == adapter) {
			mAdapter = BluetoothAdapter.getDefaultAdapter();
			ZenraliaSDK.LogTrace(TAG + " mAdapter = null");
		} else {
			if (adapter.isEnabled()) {
				Set<BluetoothDevice> bondedDevice = adapter.getBondedDevices();
				for (BluetoothDevice bluetoothDevice : bondedDevice) {
					if (null == bondedDevice){ 
						continue;
					}
					
					if (BluetoothClass.Device.Major.PERIPHERAL != bluetoothDevice.getBluetoothClass().getMajorDeviceClass()) {							
						continue;
					}
					ZenraliaSDK.LogTrace(TAG + " BluetoothDevice:" + bluetoothDevice.getName());
					// bRet keeps only the last peripheral's result. For two bonded peripherals
					// returning true then false, bRet ends false and the id-based search below
					// still runs.
					bRet = ScanHIDDevice(bluetoothDevice);
				}
			}
		}
		
		// Fallback for input devices that were not matched through a bonded Bluetooth device, such
		// as wired ones.
		if (!bRet)
			ScanHIDDevice(deviceId);
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<");
	}

	/**
	 * Records the live adapter state for BluetoothStateSendTask, then runs the full scan under
	 * objSyncScan so it cannot interleave with timer tasks.
	 */
	@Override
	public void Scan() {
		mBluetoothState = BluetoothAdapter.getDefaultAdapter().getState();
		synchronized (objSyncScan) {
			_Scan();
		}
	}
	
	/**
	 * Stores the activity used later for registration, unregistration and USB lookups;
	 * registration errors are logged and scanning stays flagged as started.
	 */
	@Override
	public void StartScan(Activity activity) {
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");

		isScanning = true;
		
		mActivity = activity;
		
		try {
			RegisterJoyStickReceiver(mActivity);
			
			InputManager m = (InputManager) mActivity.getSystemService(Context.INPUT_SERVICE);
			// A null handler makes the listener callbacks run on the calling thread's looper.
			if (null != m)
	    		m.registerInputDeviceListener(this, null);

		} catch (Exception e) {
			ZenraliaSDK.LogError(TAG + " " + e.toString());
		}
		
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
	}
	
	/**
	 * Cancels the queued connect scan and the state report timer before unregistering, so no task
	 * scheduled through them runs after this point.
	 */
	@Override
	public void StopScan(Activity activity) {
		synchronized (mSyncTimerScan) {
			if (null != mTimerScanOnBluetoothMsg) {
				mTimerScanOnBluetoothMsg.cancel();
				mTimerScanOnBluetoothMsg.purge();
				mTimerScanOnBluetoothMsg = null;
			}
		}
		
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");

		if (null != mBluetoothStateSendTimer) {
			mBluetoothStateSendTimer.cancel();
			mBluetoothStateSendTimer.purge();
			mBluetoothStateSendTimer = null;
		}

		isScanning = false;

		if (isRegisterJoyStickReceiver){
			UnregisterJoyStickReceiver(mActivity);
			isRegisterJoyStickReceiver = false;
		}
		
		if (null != mActivity) {
			InputManager m = (InputManager) mActivity.getSystemService(Context.INPUT_SERVICE);
			if (null != m)
	    		m.unregisterInputDeviceListener(this);
		}
		
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
	}

	/**
	 * Failures are swallowed; the flag is cleared only on success, although StopScan clears it
	 * anyway.
	 */
	private void UnregisterJoyStickReceiver(Activity activity) {
		if (isRegisterJoyStickReceiver){
			try {
				activity.unregisterReceiver(receiver);
				isRegisterJoyStickReceiver = false;
			} catch (Exception e) {
				
			}
		}
			
	}

	/**
	 * Disconnects by input device id, the same id stored in HidID at connect time.
	 */
	void RemoveHIDDevice(int id) {
		mManager.onDisconnect(id);
	}

	/**
	 * Each added input device triggers an HID scan.
	 */
	@Override
	public void onInputDeviceAdded(int deviceId) {
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		Log.d(TAG, "onInputDeviceAdded" + deviceId);
		ZenraliaSDK.LogTrace("onInputDeviceAdded id:" + deviceId);
		ScanHID(deviceId);
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
	}

	/**
	 * Logged only; changes do not reconnect or rescan.
	 */
	@Override
	public void onInputDeviceChanged(int deviceId) {
		Log.d(TAG, "onInputDeviceChanged" + deviceId);
	}

	/**
	 * Removal goes by id alone, without checking Bluetooth state.
	 */
	@Override
	public void onInputDeviceRemoved(int deviceId) {
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		Log.d(TAG, "onInputDeviceRemoved" + deviceId);
		ZenraliaSDK.LogTrace("onInputDeviceRemoved id:" + deviceId);
		RemoveHIDDevice(deviceId);
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
	}

	/**
	 * Retries SPP for every bonded device, without the peripheral-class filter used by _Scan;
	 * ScanSpp itself drops devices that are not ZENRALIA3 or ZENRALIA4.
	 */
	@Override
	public void ReconnectSpp(Activity activity) {
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		synchronized(objSyncScan) {

			BluetoothAdapter adapter = mAdapter;
	
			if (null == adapter) {
				mAdapter = BluetoothAdapter.getDefaultAdapter();
			} else {
				if (adapter.isEnabled()) {
					Set<BluetoothDevice> bondedDevice = adapter.getBondedDevices();
	
					for (BluetoothDevice bluetoothDevice : bondedDevice) {
						if (null == bondedDevice)
							continue;
	
						ScanSpp(bluetoothDevice);
					}
				}
			}
		}
		
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
	}

	/**
	 * Reports the adapter state to the manager once, under objSyncScan, so the report cannot
	 * interleave with a scan.
	 */
	public class BluetoothStateSendTask extends TimerTask {

		@Override
		public void run() {
			synchronized (objSyncScan) {
				try {
					if (!bBluetoothStateSent) {
						setBluetoothState(mBluetoothState);
						bBluetoothStateSent = true;
					}
				} catch (Exception e) {
					ZenraliaSDK.LogError(e.toString());
				}
			}	
		}

	}

	/**
	 * Cached adapter; null on devices without Bluetooth, in which case the scans only retry
	 * fetching it.
	 */
	private BluetoothAdapter mAdapter;
	
	/**
	 * Set after the first successful report, so later BluetoothStateSendTask runs do nothing.
	 */
	boolean bBluetoothStateSent = false;
	
	/**
	 * Created on the first _Scan and reused; StopScan cancels it and sets it to null.
	 */
	Timer mBluetoothStateSendTimer = null;
	
	/**
	 * Private so instances come only from getZenraliaBluetoothFactory; mConnection tags this
	 * factory with the "bluetooth" label also passed to Init.
	 */
	private ZenraliaBluetoothFactoryNew() {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mFactory = this;
		mConnection = CONNECTION;
	}


	/**
	 * One-shot task that owns its timer: after a single run it cancels that timer, so even a
	 * periodic schedule runs only once.
	 */
	public class FindJoyStickTask extends TimerTask {
		private BluetoothDevice mDevice = null;
		private Timer mTimer = null;
		private boolean mIsAdd = true;
		
		/**
		 * mIsAdd true scans and connects the device; false removes it.
		 */
		public FindJoyStickTask(Timer timer, BluetoothDevice bluetoothDevice, boolean isAdd, boolean isMustUseSpp) {
			mTimer = timer;
			mDevice = bluetoothDevice;
			mIsAdd = isAdd;
		}

		@Override
		public void run() {
			ZenraliaSDK.LogTrace(TAG);
			
			// Holds the scan lock so this work cannot overlap Scan, ScanHID or ReconnectSpp.
			synchronized (objSyncScan) {
				ZenraliaSDK.LogTrace(TAG + "in objSyncScan");
				try {
					if (mIsAdd) {
						ZenraliaSDK.LogTrace(TAG + " " + "FindJoyStickTask: " +mDevice.getName()
								+ mDevice.getAddress());
						ScanHIDandSpp(mDevice, mDevice.getName());
					} else {
						ZenraliaSDK.LogTrace(TAG + "in objSyncScan");
						RemoveDevice(mDevice);
					}
				} catch (Exception e) {
					ZenraliaSDK.LogError(e.toString());
				}
	
				// Cleanup runs even if the scan or removal threw, since the exception is caught
				// above.
				mTimer.cancel();
				mTimer.purge();
				// Clears the shared field only if it still points to this task's timer, so a
				// removal task never releases a pending connect scan.
				synchronized (mSyncTimerScan) {
					if (mTimerScanOnBluetoothMsg == mTimer) mTimerScanOnBluetoothMsg = null;
				}
				mTimer = null;
				mDevice = null;
			}
			
			ZenraliaSDK.LogTrace(TAG);
		}

	}
}
