/*
 * Forwards input from scanned controllers to ZenraliaSDK. Connect(activity, configFile) reads
 * metadata, loads the config file, configures each registered factory and starts scanning, after
 * which a Timer re-runs Scan every 1500 ms until Disconnect cancels it. AddProtocal picks the
 * device factories, and the key, axis and touch-pad callbacks pass translated events on to
 * ZenraliaSDK static calls. mTimerSync guards mTimer between Connect, the timer thread and
 * Disconnect. Disconnect stops the timer first, then the factories, then disconnects each listed
 * device and drops the activity and callback references.
 */
package com.cyveto.zenralia.input;

import android.app.Activity;
import android.util.Log;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.base.ZenraliaInputConfig;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceFactory;
import com.cyveto.zenralia.input.bluetooth.ZenraliaBluetoothFactoryBLE;
import com.cyveto.zenralia.input.bluetooth.ZenraliaBluetoothFactory;
import com.cyveto.zenralia.input.overnet.ZenraliaInputDeviceFactoryOverNet;
import com.cyveto.zenralia.input.overnet.ZenraliaOvernet;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ZenraliaInputManagerForUnreal extends ZenraliaInputManagerBaseClass {
	@Override
	protected boolean Connect(Activity activity) {
		// Stored first because the no-argument Connect hands mInitActivity to each factory's
		// StartScan.
		mInitActivity = activity;
		Connect();
		return true;
	}
	
	@Override
	public synchronized boolean setCallback(Activity activity) {
		
		// Returns true without storing the activity or any callback.
		return true;
	}

	@Override
	public void AddProtocal(String protocal) {
		// Bluetooth and BLE each add their own factory; any other string adds neither.
		if (ZenraliaInputManager.Protocol_Bluetooth.equals(protocal)) {
			AddDeviceFactory(ZenraliaBluetoothFactory.getZenraliaBluetoothFactory());
		} else if(ZenraliaInputManager.Protocol_Bluetooth_BLE.equals(protocal)){
			AddDeviceFactory(ZenraliaBluetoothFactoryBLE.getZenraliaBluetoothFactory());
			ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal add protocal:"+protocal);
		}
		
		// The over-network factory is added on every call, whatever the protocol string.
		AddDeviceFactory(ZenraliaInputDeviceFactoryOverNet.getZenraliaBluetoothFactory());
	}

	@Override
	public void RemoveProtocal(String protocal) {
		
		// Removes only the Bluetooth or BLE factory; the over-network factory added by AddProtocal
		// stays registered.
		if (ZenraliaInputManager.Protocol_Bluetooth.equals(protocal)) {
			RemoveDeviceFactory(ZenraliaBluetoothFactory.getZenraliaBluetoothFactory());
		} else if(ZenraliaInputManager.Protocol_Bluetooth_BLE.equals(protocal)){
			RemoveDeviceFactory(ZenraliaBluetoothFactoryBLE.getZenraliaBluetoothFactory());
			ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal add protocal:"+protocal);
		}
	}
	
	@Override
	public void Connect(Activity activity, String  configFile) {
		ParseMetaData(activity);
		// When isEnableInputManager is false after ParseMetaData, nothing is loaded, configured or
		// scanned.
		if(false == isEnableInputManager)
			return;
				
		// Setting mbIsConnect is what lets ReloadConfig reload the maps later.
		mbIsConnect = true;
		mInitActivity = activity;
		super.loadConfigFile(configFile, ZenraliaInputManager.InputManager_Type_For_Unreal);
		
		// Factories are configured after the config file is loaded and before Connect(activity)
		// starts their scans.
		for (ZenraliaInputDeviceFactory factory : mFactoryList) {
			factory.ConfigFactory();
		}
		
		// Goes through Connect(Activity), which stores the activity again and calls the
		// no-argument Connect.
		Connect(activity);
		
	}
	
	
	@Override
	public void Connect() {
		Iterator<ZenraliaInputDeviceFactory> it = mFactoryList.iterator();
		while (it.hasNext()) {
			ZenraliaInputDeviceFactory factory = it.next();
			factory.StartScan(mInitActivity);
		}

		// The null check under mTimerSync means repeated Connect calls restart each factory's scan
		// but create only one timer.
		synchronized (mTimerSync) {
			if (null == mTimer) {
	            mTimer = new Timer();  
	            // The first Scan runs 1500 ms after Connect, then every 1500 ms on the Timer's own
	            // thread.
	            mTimer.schedule(new TimerTask() {   
	            	@Override  
	            	public void run() {  
	            		synchronized (mTimerSync) {  
	            			// Rechecked under the lock, so a tick that fires after Disconnect has
	            			// nulled mTimer skips Scan.
	            			if (null != mTimer) {
	            				Scan();
	            			}
	            		}
	            	}  
	              
	            }, 1500L, 1500L); 
			}
			
        }
	}

	@Override
	protected synchronized void Scan() {
		Iterator<ZenraliaInputDeviceFactory> it = mFactoryList.iterator();
		while (it.hasNext()) {
			ZenraliaInputDeviceFactory factory = it.next();
			factory.Scan();
		}

		ScanDisconnetDevices();
	}


	@Override
	public void Disconnect() {
		ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal::Disconnect>>>>>>>>>>>");
		synchronized (mTimerSync) {
			try {
				if (mTimer != null) {
					// cancel stops further ticks, purge drops the cancelled task from the queue,
					// and nulling mTimer lets a later Connect build a new timer.
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
				}
			} catch (Exception e) {
				ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal::Disconnect cancel timer error!");
			}
		}

		ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal::Disconnect after timer!");

		Iterator<ZenraliaInputDeviceFactory> it = mFactoryList.iterator();
		while (it.hasNext()) {
			ZenraliaInputDeviceFactory factory = it.next();
			// Factories stop with the activity they were started with, so this runs before
			// mInitActivity is cleared below.
			factory.StopScan(mInitActivity);
		}

	
		ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal::Disconnect after stop factory!");
		
		try {
			// Each pass builds a fresh iterator and hands the first remaining key to onDisconnect;
			// the loop ends once deviceList is empty or an exception is thrown.
			while(!deviceList.isEmpty()) {
				Iterator iter = deviceList.entrySet().iterator();

			
				if (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal:: before disconnect: " + entry.getKey());

					onDisconnect((String)entry.getKey());
					ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal:: disconnect: " + entry.getKey());

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Also empties the map when the loop above stopped on an exception.
		deviceList.clear(); 
		
		if (mActivity != null) {
			ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal::Disconnect activity: " + mActivity.getComponentName());
		} else {
			ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal::Disconnect activity: " + "null");
		}
		
		mInitActivity	= null;
		mActivity		= null;
		mCallback		= null;
		
		ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal::Disconnect<<<<<<<<<<<<");
	}
	
	@Override
	public boolean onKeyDown(String name, int keyCode) {

		Log.d("ZenraliaIputManager", "device key " + keyCode
				+ " up, name: " + name);

	    // Sends pressed state true; onKeyUp sends the same call with false.
	    ZenraliaSDK.OnKeyEvent(name, keyCode, true);

		return true;
	}
	
	@Override
	public boolean onKeyLongPress(String name, int keyCode) {
		// Long presses are consumed here and not forwarded.
		return true;
	}
	
	@Override
	public boolean onKeyUp(String name, int keyCode) {
		Log.d("ZenraliaIputManager", "device key " + keyCode
				+ " up, name: " + name);

	    ZenraliaSDK.OnKeyEvent(name, keyCode, false);
		
		return true;
	}

	@Override
	public boolean onMove(String name, int axis, float move) {
		// scale raw values outside [-1, 1]
		if (Math.abs(move) > 1.0f)
			move = move / 128.0f;
		Log.d("ZenraliaIputManager", "device " + name + " axis:" + axis + " move: " + move);
		
        // Example: a raw 64 is forwarded as 0.5 and -128 as -1.0, while 0.75 passes unchanged.
        ZenraliaSDK.OnAxisEvent(name, axis, move);
		
		return true;
	}

	@Override
	public boolean onMove(String name, int axis, float x, float y, float z) {
		// Three-value moves are consumed here and not forwarded.
		return true;
	}

	@Override
	protected void onConnected(String name) {
		ZenraliaSDK.LogTrace("device connected, name: " + name);
		Log.d("ZenraliaIputManager", "device connected, name: " + name);
	}
	@Override
	protected void onDisConnected(String name) {
		ZenraliaSDK.LogTrace("device disconnected, name: " + name);
		Log.d("ZenraliaIputManager", "device disconnected, name: " + name);
	}
	
	@Override
	protected boolean ReloadConfig(String filePath) {
		// Nothing is reloaded until Connect has set mbIsConnect, yet true is returned either way.
		synchronized (objSyncIsConnect) {
			if (mbIsConnect) {
				// reload default file
				ZenraliaInputConfig zenraliaInputConfig = ZenraliaInputConfig
						.getZenraliaInputConfig();
				zenraliaInputConfig.LoadMap(filePath, ZenraliaInputManager.InputManager_Type_For_Unreal);

				// reload user add file
				if (mUserConfigFile != null && !mUserConfigFile.isEmpty()) {
					// The user file is loaded after the default one, so its map is applied second.
					zenraliaInputConfig.LoadMap(mUserConfigFile, ZenraliaInputManager.InputManager_Type_For_Unreal);
				}
			}

			return true;
		}
	}
	
	@Override
	public void onTouchPadStatusChange(String name, boolean status) {
		Log.d("ZenraliaIputManager", "device " + name + "  TouchPadStatusChange:" + status);
		
		// Only the over-network device names ending in _A or _B are forwarded, as pad 1 or 2; any
		// other name is logged and dropped.
		if( (ZenraliaOvernet.DeviceName + "_A").equals(name) ){
			ZenraliaSDK.OnTouchPadStatusChange(1,status);
		}else if( (ZenraliaOvernet.DeviceName + "_B").equals(name) ){
			ZenraliaSDK.OnTouchPadStatusChange(2,status);
		}
	}

	@Override
	public void onTouchPadPos(String name, float posX, float posY) {
		Log.d("ZenraliaIputManager", "device " + name + "  TouchPadPos:x = " + posX + ", y = " + posY);
		
		// Same mapping as onTouchPadStatusChange: _A goes to pad 1, _B to pad 2.
		if( (ZenraliaOvernet.DeviceName + "_A").equals(name) ){
			ZenraliaSDK.OnTouchPadPos(1,posX, posY);
		}else if( (ZenraliaOvernet.DeviceName + "_B").equals(name) ){
			ZenraliaSDK.OnTouchPadPos(2,posX, posY);
		}
	}
	
	@Override
	public void onBluetoothAdapterStateChanged(int state) {
	}
	
}
