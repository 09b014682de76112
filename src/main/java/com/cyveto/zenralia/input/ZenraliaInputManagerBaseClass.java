/*
 * Keeps a map of connected controller devices keyed by unique name, sends Android key and motion
 * events to the matching device object, and passes device events to a registered activity callback
 * on its UI thread. Device factories sit in a list guarded by scanObj: Connect() starts each one
 * scanning, Scan() polls them, and then ScanDisconnetDevices drops type-0 devices that Android no
 * longer reports. Every relay to the callback is posted through mActivity.runOnUiThread and runs
 * while holding mCallbackSync. Input-map files are loaded in layers from assets, an SDK-named file
 * and a user file. Disconnect() tears all of this down and clears the activity references, so
 * setCallback must run again before any events reach an activity.
 */
package com.cyveto.zenralia.input;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;
import com.cyveto.zenralia.input.base.ZenraliaInputCallback;
import com.cyveto.zenralia.input.base.ZenraliaInputConfig;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceFactory;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceHelper;
import com.cyveto.zenralia.input.bluetooth.ZenraliaBluetoothFactoryKongshu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * loadConfigFile and RemoveDeviceFactory read mInitActivity, but this class only ever sets it to
 * null, so a subclass has to assign it before those calls.
 */
public abstract class ZenraliaInputManagerBaseClass{

	/**
	 * Every relay posts through this activity. While it is null, events are dropped and the onKey
	 * and onMove methods return false.
	 */
	protected Activity mActivity = null;
	protected Activity mInitActivity = null;
	/**
	 * Declared volatile because the UI-thread runnables read it while setCallback and Disconnect
	 * write it from other threads.
	 */
	protected volatile ZenraliaInputCallback mCallback = null;
	/**
	 * Each posted runnable holds this lock while it calls the callback, so two callback
	 * invocations never overlap.
	 */
	protected final Object mCallbackSync = new Object();
    
	static public final String Protocol_Bluetooth = "Protocol_Bluetooth"; 
	static public final String Protocol_Bluetooth_BLE = "Protocol_Bluetooth_BLE"; 
    protected int mBluetoothState = BluetoothAdapter.STATE_OFF;
    
    /**
     * Disconnect clears this while holding objSyncIsConnect, and it holds that lock for its whole
     * teardown.
     */
    protected boolean mbIsConnect = false;
    protected Object objSyncIsConnect = new Object();

	/**
	 * Any exception, including one thrown while getting the factory singleton, gives null instead
	 * of propagating.
	 */
	public String getDeviceList()
	{
		try
		{
			return ZenraliaBluetoothFactoryKongshu.getZenraliaBluetoothFactory().GetDeviceInfo();
		}
		catch (Exception e)
		{
			return null;
		}
	}
	/**
	 * A failure is logged and reported as false, so callers can't tell a thrown error apart from a
	 * refused connection.
	 */
	public boolean connectDevice(int type)
	{
		try
		{
			return ZenraliaBluetoothFactoryKongshu.getZenraliaBluetoothFactory().ConnectDevice(type);
		}
		catch (Exception e)
		{
			Log.e("Exception", "connectDevice Exception.");
			return false;
		}

	}
	
	/**
	 * Exceptions are swallowed without logging and reported as false.
	 */
	public boolean disconnectDevice(int type)
	{
		try
		{
			return ZenraliaBluetoothFactoryKongshu.getZenraliaBluetoothFactory().DisconnectDevice(type);
		}
		catch (Exception e)
		{
			return false;
		}

	}
    
    /**
     * ParseMetaData sets this from the application meta-data. It keeps true when the key is absent
     * or reading fails.
     */
    protected static boolean isEnableInputManager = true;
    protected static boolean IsFirstRun = true;
    protected static boolean IsUseSDKMotionController;
    
    // 将输入流的内容拷贝到输出流
    public static void copyFile(InputStream in, OutputStream out) throws IOException { 
        // Copies in chunks of up to 1024 bytes until read returns -1, so a 2500-byte input is
        // written as 1024, 1024 and then 452 bytes. Neither stream is closed here; that is the
        // caller's job.
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
          out.write(buffer, 0, read);
        }
    }
    
    /**
     * Returns the path of a cache copy of the bundled asset, or null when it is missing or can't
     * be copied.
     */
    public static String GetDefaultInputmapFile(Context context) {
    	return GetDefaultInputmapFile(context, "InputMap_zenralia_default.json");
    }
    
    public static String GetDefaultInputmapFileForUnreal(Context context) {
    	return GetDefaultInputmapFile(context, "InputMap_zenralia_default_for_unreal.json");
    }
    
    // 从 assets/ZenraliaSDK 拷贝指定的配置文件到缓存目录，返回拷贝后的路径
    private static String GetDefaultInputmapFile(Context context, String defaultConfigFile) {
    	// The copy goes into the app cache directory under the same file name, and the returned
    	// path is cachepath + "/" + name.
    	File dir = context.getCacheDir();
        String cachepath = dir.getPath();
        
        try {
        	Resources res = context.getResources();

	    	String paths[] = res.getAssets().list("ZenraliaSDK");
	        if (paths.length > 0) {
	        	AssetManager am = res.getAssets();
	        	for(String path : paths) {
	        		// compareTo returning 0 means an exact, case-sensitive match, so only the
	        		// requested asset is copied.
	        		if (path.compareTo(defaultConfigFile) == 0) {
	        			InputStream in = null;
	        			OutputStream out = null;
	        			try {
							in = am.open("ZenraliaSDK/" + path);
							File outfile = new File(dir, path);
							out = new FileOutputStream(outfile);
							copyFile(in, out);
							in.close();
							in = null;
							out.flush();
							out.close();
							out = null;
							// Returns on the first successful copy. After an IOException both
							// streams are closed and the loop goes on, but no other entry has the
							// same name, so the method ends with null.
							return cachepath + "/" + path;
	        			} catch(IOException e) {
	        				e.printStackTrace();
	        				try { if (in != null) in.close(); } catch (IOException e1) { }
	        				try { if (out != null) out.close(); } catch (IOException e1) { }
	        			}
	        		}
	        	}
	        }
        } catch(Exception e) {
        	e.printStackTrace();
        }
        return null;
    }

	/**
	 * Synchronized on the manager. After swapping the callback, it posts an attach event for each
	 * device already marked connected, so a newly registered activity learns about devices that
	 * connected before it did.
	 */
	public synchronized boolean setCallback(Activity callback) {

		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::setCallback>>>>>>>>>>>");
 
		// An activity that does not implement ZenraliaInputCallback is still kept for UI-thread
		// posting, but it receives no events.
		mCallback = (callback instanceof ZenraliaInputCallback) ? (ZenraliaInputCallback) callback:null;
		mActivity = callback;
		
		if(mActivity != null)
		{
			 ZenraliaSDK.LogTrace("setCallback: callback is " + mActivity.getComponentName());
		}
		else
		{
			ZenraliaSDK.LogTrace("setCallback: callback is null");
		}
		
		ZenraliaSDK.LogTrace("setCallback::synchronized before!");
		// onConnected only posts to the UI thread, so holding the device-map lock here does not
		// run callback code under it. Any exception during the walk makes the method return false.
		synchronized(objsyncdeviceList) {
			try {
				Set<Entry<String, ZenraliaInputBase>> entrys = deviceList.entrySet();
				for (Entry<String, ZenraliaInputBase> entry : entrys) {
					if (entry.getValue().isConnected()) {
						onConnected(entry.getKey());
					}
				}
			} catch (Exception e) {
				return false;
			}
		}
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::setCallback<<<<<<<<<");
		return true;
	}
	
	/**
	 * When appInfo or its metaData is null, the error is logged, the next dereference throws, and
	 * the catch logs that too, so isEnableInputManager keeps its previous value.
	 */
	protected void ParseMetaData(Activity activity){
		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
				    PackageManager.GET_META_DATA);
			if(appInfo == null){
				ZenraliaSDK.LogError("Can not getActivityInfo : ComponentName = " + activity.getComponentName());
			}
			if(appInfo.metaData == null){
				ZenraliaSDK.LogError("Can not get metaData , ComponentName = " + activity.getComponentName());
			}
			isEnableInputManager = appInfo.metaData.getBoolean("com.cyveto.zenralia.joystick.use",true);
		} catch (Exception e) {
			ZenraliaSDK.LogError("Get meta-data error: " + e.toString());
		}
	} 

	/**
	 * Layers are applied in this order into the same map index: the bundled default asset, then
	 * the SDK joystick file if one is named, then the default again only if the SDK load failed,
	 * and finally the user file if one is given.
	 */
	public void loadConfigFile(String userConfigFile, int map) {
		ZenraliaInputConfig config = ZenraliaInputConfig.getZenraliaInputConfig();
		String sdkConfigFile = null;
		try {
			// If getting the SDK file name fails, sdkConfigFile stays null and the SDK layer is
			// skipped.
			sdkConfigFile = ZenraliaSDK.GetJoystickFileName();
			ZenraliaSDK.LogTrace("get sdk config file:" + sdkConfigFile);
		} catch (Exception e) {
		}

		try {
			// Any failure here, including mInitActivity being null, is silently ignored, and
			// loading goes on with the next layer.
			InputStream in = mInitActivity.getResources().getAssets().open("ZenraliaSDK/InputMap_zenralia_default.json");
			mUserConfigFile = userConfigFile;
			ZenraliaSDK.LogTrace("load user config: " + config.LoadMap(in, map));
		} catch (Exception e) {
		}

		// Starts as true so that when no SDK file is named, the default-asset fallback below does
		// not run a second time.
		boolean loaded = true;
		if (sdkConfigFile != null && !sdkConfigFile.isEmpty()) {
			loaded = config.LoadMap(sdkConfigFile, map);
			ZenraliaSDK.LogTrace("load sdk config file:" + sdkConfigFile);
		}

		// SDK 配置加载失败时回退到默认配置
		if (!loaded) {
			ZenraliaSDK.LogTrace("load sdk config failed");
			try {
				InputStream in = mInitActivity.getResources().getAssets().open("ZenraliaSDK/InputMap_zenralia_default.json");
				mUserConfigFile = userConfigFile;
				ZenraliaSDK.LogTrace("load user config: " + config.LoadMap(in, map));
			} catch (Exception e) {
			}
			ZenraliaSDK.LogTrace("load default configfile");
		}

		// The user file is loaded last, after every other layer. mUserConfigFile records the path
		// whether or not LoadMap succeeds.
		if (userConfigFile != null && !userConfigFile.isEmpty()) {
			ZenraliaSDK.LogTrace("load user config");
			mUserConfigFile = userConfigFile;
			ZenraliaSDK.LogTrace("load user config: " + config.LoadMap(userConfigFile, map));
		}
	}
	
	public ZenraliaInputCallback getCallback()
	{
		return mCallback;
	}
	
	public Context getCurrentContext() {
		return mInitActivity;
	}
	
	public abstract void Connect(Activity activity, String inputmapConfigFilePath);
	
	// 连接动作由子类行为触发
	protected abstract boolean Connect(Activity activity);
	protected abstract boolean ReloadConfig(String inputmapConfigFilePath);
	
	public abstract void AddProtocal(String Protocol);
	public abstract void RemoveProtocal(String Protocol);
		
	/**
	 * The base version removes nothing and always returns false.
	 */
	public boolean RemoveHIDDevice(int id)
	{
		return false;
	}
	
	/**
	 * Guards mFactoryList and serializes factory scanning in Connect, Scan, AddDeviceFactory,
	 * RemoveDeviceFactory and Disconnect.
	 */
	private Object scanObj = new Object();
	protected List<ZenraliaInputDeviceFactory> mFactoryList = new ArrayList<ZenraliaInputDeviceFactory>();
	/**
	 * Ignores null and any factory the list already contains, as judged by equals.
	 */
	protected void AddDeviceFactory(ZenraliaInputDeviceFactory factory)
	{
		synchronized(scanObj)
		{
			if(factory != null && !mFactoryList.contains(factory))
			{
				mFactoryList.add(factory);
			}
		}
	}
	
	/**
	 * The factory is told to stop scanning with mInitActivity before it leaves the list.
	 */
	protected void RemoveDeviceFactory(ZenraliaInputDeviceFactory factory)
	{
		synchronized (scanObj)
		{
			if(factory != null)
			{
				if (factory != null)
				{
					factory.StopScan(mInitActivity);
				}
				mFactoryList.remove(factory);
			}
		}
	}
	
	/**
	 * Starts scanning on each factory with mActivity, then runs one Scan pass straight away.
	 */
	public void Connect()
	{
		synchronized (scanObj)
		{
			for(ZenraliaInputDeviceFactory elem:mFactoryList)
			{
				elem.StartScan(mActivity);
			}
		}
		Scan();
	}
	
	/**
	 * Reads mCallback when the runnable runs, not when it is posted, so a callback swapped in
	 * before then receives the event. If mActivity is null the notification is dropped.
	 */
	protected void onConnected(final String deviceName)
	{
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						synchronized (mCallbackSync) {
							if (mCallback != null) {
								mCallback.onZenraliaDeviceAttached(deviceName);
								ZenraliaSDK.LogTrace("bluetooth devcie " + deviceName
										+ " connected, callback is:"
										+ mActivity.getComponentName());
							}

						}
					} catch (Exception e) {
						ZenraliaSDK.LogError(e.toString());
					}
				}
			});
		}
	}
	
	/**
	 * Exceptions thrown by the callback are logged on the UI thread and never reach the caller.
	 */
	public void onTouchPadStatusChange(final String name, final boolean isTouched) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						synchronized (mCallbackSync) {
							if (mCallback != null) {
								mCallback.onTouchPadStatusChange(name, isTouched);
							}
						}
					} catch (Exception e) {
						ZenraliaSDK.LogError(e.toString());
					}
				}
			});
		}
	}
	
	/**
	 * Posted the same way as the other relays. x and y are passed through unchanged.
	 */
	public void onTouchPadPos(final String name, final float x, final float y)  {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						synchronized (mCallbackSync) {
							if (mCallback != null) {
								mCallback.onTouchPadPos(name, x, y);
							}
						}
					} catch (Exception e) {
						ZenraliaSDK.LogError(e.toString());
					}
				}
			});
		}
	}
	
	/**
	 * One map serves both the ready-to-connect and the connected states, which is why IsConnected,
	 * IsReadyToConnect and isInReadyToConnectList all return the same answer. Keys are mUniqueName
	 * values, the same form getUniqueName produces for event lookup.
	 */
	protected HashMap<String, ZenraliaInputBase> deviceList = new HashMap<String, ZenraliaInputBase>();
	protected Object objsyncdeviceList = new Object();

	/**
	 * Adds the device even if its Connect() call fails, and posts no attach event, unlike
	 * onConnect.
	 */
	public void ReadyToConnect(ZenraliaInputBase zenraliaInput) {
		synchronized (objsyncdeviceList) {
			zenraliaInput.Connect();
			ZenraliaSDK.LogTrace("ReadyToConnect::>>>>>>>>>>>"
					+ zenraliaInput.mUniqueName);
			deviceList.put(zenraliaInput.mUniqueName, zenraliaInput);
			ZenraliaSDK.LogTrace("ReadyToConnect::<<<<<<<<<<");
		}
	}
	
	public boolean isInReadyToConnectList(String deviceName){
		return IsConnected(deviceName);
	}
	
	public void RemoveFromReadyToConnectList(String deviceName){
		synchronized(objsyncdeviceList) {
			ZenraliaSDK.LogTrace("RemoveFromReadyToConnectList::>>>>>>>>>>>" + deviceName);
			deviceList.remove(deviceName);
			ZenraliaSDK.LogTrace("RemoveFromReadyToConnectList::<<<<<<<<<<");
		}
	}
	
	/**
	 * Connect() runs outside the map lock. Only on success is the device stored and an attach
	 * event posted. put replaces any entry with the same name without disconnecting the old
	 * object.
	 */
	public boolean onConnect(ZenraliaInputBase zenraliaInput) {

		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onConnect>>>>>>>> begain! name="
				+ zenraliaInput.mUniqueName);
		if (zenraliaInput.Connect()) {
			ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onConnect:: "
					+ zenraliaInput.mUniqueName);
			synchronized (objsyncdeviceList) {
				deviceList.put(zenraliaInput.mUniqueName, zenraliaInput);
			}
			onConnected(zenraliaInput.mUniqueName);
			ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onConnect<<<<<<< OK! name="
					+ zenraliaInput.mUniqueName);
			return true;
		}
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onConnect<<<<<<<Connect failed! name="
				+ zenraliaInput.mUniqueName);
		return false;
	}

	/**
	 * Factories are polled only while an activity is set, but the stale-device sweep runs every
	 * time.
	 */
	protected synchronized void Scan()
	{
		synchronized (scanObj)
		{
			if (mActivity != null) {
				for (int i=0; i < mFactoryList.size(); i++) {
					mFactoryList.get(i).Scan();
				}
			}
			ScanDisconnetDevices();
		}
	}
	
	public void disconnectLater() {
		// Runs once on a new Timer thread after 2000 ms, then ends that thread. This timer is
		// separate from mTimer, so Disconnect() does not cancel it.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				ScanDisconnetDevices();
				timer.cancel();
			}
		};
		timer.schedule(task, 2000);
	}
	
	/**
	 * Works in two phases. It gathers names under the lock first and calls onDisconnect
	 * afterwards, because onDisconnect removes map entries and removing during the entrySet loop
	 * would throw ConcurrentModificationException. Devices whose type is not 0 are never swept.
	 */
	public synchronized void ScanDisconnetDevices() {
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::ScanDisconnetDevices>>>>>>>>>>>");
		List<String> disconnectDevice = new ArrayList<String>();

		synchronized (objsyncdeviceList) {
			Set<Entry<String, ZenraliaInputBase>> entrys = deviceList.entrySet();
			for (Entry<String, ZenraliaInputBase> entry : entrys) {
				ZenraliaInputBase inputBase = entry.getValue();
				// 仅检查类型为 0 的设备
				if (inputBase.getType() == 0) {
					String deviceName = entry.getKey();
					if (isRemoved(deviceName)) {
						disconnectDevice.add(deviceName);

					}
				}
			}
		}
		
		// onDisconnect takes the map lock again for each name. A name that another thread removed
		// in between is skipped, because get then returns null.
		for (String entry : disconnectDevice) {
			ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::ScanDisconnetDevices::for>>>>>>>>>>");
			onDisconnect(entry);
			ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::ScanDisconnetDevices::for<<<<<<<<<<");
		}
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::ScanDisconnetDevices<<<<<<<<<<");
	}

	/**
	 * Disconnects the device object, posts a detach event, and removes the entry. An unknown key
	 * does nothing.
	 */
	public void onDisconnect(final String key) {
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnect>>>>>>>>>>>");
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnect::" + key);
		synchronized (objsyncdeviceList) {
			ZenraliaInputBase zenraliaInputBase = deviceList.get(key);
			if (zenraliaInputBase != null) {
				zenraliaInputBase.Disconnect();
				onDisConnected(key);
				deviceList.remove(key);
				ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnect disconect device:"
						+ key);
			}

		}
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnect<<<<<<<<<<<");
	}

	// bExt 为 true 时才调用 base.Disconnect()
	public void onDisconnect(String key, boolean bExt) {
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnect::" + key + " " + bExt);
		synchronized (objsyncdeviceList) {
			ZenraliaInputBase zenraliaInputBase = deviceList.get(key);
			if (zenraliaInputBase != null) {
				if (bExt) {
					zenraliaInputBase.Disconnect();
				}
				onDisConnected(key);
				deviceList.remove(key);
				ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnect disconect device:"
						+ key);
			}
		}
	}
	
	/**
	 * Removes the first device whose HidID matches. The break right after onDisconnect stops the
	 * loop from advancing an iterator over a map that was just changed. The nested lock is
	 * reentrant, so taking it again inside onDisconnect does not block.
	 */
	public void onDisconnect(int hidId) {
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnect::" + hidId);
		synchronized (objsyncdeviceList) {
			Set<Entry<String, ZenraliaInputBase>> entrys = deviceList.entrySet();
			for (Entry<String, ZenraliaInputBase> entry : entrys) {
				if (hidId == entry.getValue().HidID) {
					onDisconnect(entry.getValue().mUniqueName);
					break;
				}
				ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass:: disconnect: " + entry.getKey());
			}
		}
	}
	
	/**
	 * Same as onDisconnect(String) except that no detach event is posted.
	 */
	public void onDisconnectReadToConnect(final String key) {
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnectReadToConnect>>>>>>>>>>>");
		synchronized (objsyncdeviceList) {
			ZenraliaInputBase zenraliaInputBase = deviceList.get(key);
			if (zenraliaInputBase != null) {
				zenraliaInputBase.Disconnect();
				deviceList.remove(key);
				ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnectReadToConnect disconect device:"
						+ key);
			}
		}
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnectReadToConnect<<<<<<<<<<<");
	}
	
	/**
	 * Returns a snapshot copy, so callers can iterate it without the lock. Later changes to the
	 * map don't show up in it.
	 */
	public List<ZenraliaInputBase> getDevices() {
		synchronized (objsyncdeviceList) {
			return new ArrayList<ZenraliaInputBase>(deviceList.values());
		}
	}

	public ZenraliaInputBase getZenraliaInputDevice(final String key) {
		synchronized (objsyncdeviceList) {
			return deviceList.get(key);
		}
	}
	
	/**
	 * Returns 0 both for an unknown key and for a device whose mDeviceType is 0, so callers can't
	 * tell these cases apart.
	 */
	public int getDeviceType(final String key) {
		ZenraliaInputBase zenraliaInputBase = null;
		synchronized (objsyncdeviceList) {
			zenraliaInputBase = deviceList.get(key);
		}
		if (zenraliaInputBase != null) {
			return zenraliaInputBase.mDeviceType;
		}
		return 0;
	}

	/**
	 * A device counts as present only if some current InputDevice has the same unique name. For
	 * example, if the present devices are named "A" and "B", isRemoved("B") is false and
	 * isRemoved("C") is true. Any exception counts as removed, so the sweep then disconnects that
	 * device.
	 */
	protected boolean isRemoved(String device) {
		try {
			int [] allids = InputDevice.getDeviceIds();
			for (int i = 0; i < allids.length; i++) {
				InputDevice curDevice = InputDevice.getDevice(allids[i]);
				String name = ZenraliaInputDeviceHelper.getUniqueName(curDevice);
				if (name.equals(device)) {
					return false;
					
				}
			}
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			ZenraliaSDK.LogTrace(e.getMessage());
		}
		return true;
	}
	
	/**
	 * Removes the entry and posts a detach event, but does not call Disconnect() on the device
	 * object.
	 */
	public void onDisconnectByDevice(String device) {
		synchronized (objsyncdeviceList) {
			ZenraliaInputBase base = deviceList.get(device);
			if (base != null) {
				deviceList.remove(device);
				ZenraliaSDK.LogTrace("onDisconnectByDevice::remove name " + device);
				onDisConnected(device);
			}
		}
	}

	public boolean IsReadyToConnect(String name) {
		return IsConnected(name);
	}
	
	public boolean IsConnected(String name) {
		synchronized (objsyncdeviceList) {
			return deviceList.containsKey(name);
		}
	}

	/**
	 * Posts the detach notification. Nothing is posted when mActivity is null.
	 */
	protected void onDisConnected(final String deviceName) {

		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						ZenraliaSDK.LogTrace("onDisConnected::synchronized before!");
						synchronized (mCallbackSync) {
							ZenraliaSDK.LogTrace("onDisConnected::synchronized>>>>>");
							if (mCallback != null) {
								mCallback.onZenraliaDeviceDetached(deviceName);
								ZenraliaSDK.LogTrace("bluetooth devcie "
										+ deviceName + " disconnected!");
							}
							ZenraliaSDK.LogTrace("onDisConnected::synchronized<<<<<");
						}
					} catch (Exception e) {
						ZenraliaSDK.LogError(e.toString());
					}
				}
			});
		}
	}

	/**
	 * Unlike the other relays, this calls the callback directly on the caller's thread instead of
	 * posting it, while holding mCallbackSync.
	 */
	public void onBluetoothAdapterStateChanged(int state)
	{
		synchronized (mCallbackSync) {
			if (mCallback != null) {
				mCallback.onBluetoothAdapterStateChanged(state);
			}
			ZenraliaSDK.LogTrace("bluetooth adpter state changed to " + state);
		}
	}
	
	protected ZenraliaInputBase getDevice(String deviceUniqueName) {
		synchronized (objsyncdeviceList) {
			return deviceList.get(deviceUniqueName);
		}
	}
	
	/**
	 * Finds the tracked device by the event's unique device name. It returns false when the event
	 * has no device or the device isn't tracked, so the caller can handle the event itself.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		InputDevice device = event.getDevice();
		if (device == null) {
			return false;
		}
		String uniqueId = ZenraliaInputDeviceHelper.getUniqueName(device);
		
		ZenraliaInputBase dev = getDevice(uniqueId);
		if (dev != null) {
	        return dev.dispatchKeyEvent(event);
		}
		return false;
    }

	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		InputDevice device = event.getDevice();
		if (device == null) {
			return false;
		}
		String uniqueId = ZenraliaInputDeviceHelper.getUniqueName(device);
		ZenraliaInputBase dev = getDevice(uniqueId);
		if (dev != null) {
	        return dev.dispatchGenericMotionEvent(event);
		}
		return false;
    }
	
	/**
	 * A true result only means the event was posted, not that the callback handled it. The result
	 * is false only when there is no activity.
	 */
	public boolean onKeyDown(final String name, final int keyCode) {
		
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						synchronized (mCallbackSync) {
							if (mCallback != null) {
								mCallback.onZenraliaKeyDown(name, keyCode);
							}
						}
					} catch (Exception e) {
						ZenraliaSDK.LogError(e.toString());
					}
				}
			});
			return true;
		}
		return false;
	}

	public boolean onKeyUp(final String name, final int keyCode) {

		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						synchronized (mCallbackSync) {
							if (mCallback != null) {
								mCallback.onZenraliaKeyUp(name, keyCode);
							}
						}
					} catch (Exception e) {
						ZenraliaSDK.LogError(e.toString());
					}
				}
			});
			return true;
		}
		return false;

	}
	
	public boolean onKeyLongPress(final String name, final int keyCode) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						synchronized (mCallbackSync) {
							if (mCallback != null) {
								mCallback.onZenraliaKeyLongPress(name, keyCode);
							}
						}
					} catch (Exception e) {
						ZenraliaSDK.LogError(e.toString());
					}
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * The three-value form of the move relay; the single-value form below has the same posting
	 * rules.
	 */
	public boolean onMove(final String name, final int axis, final float x, final float y, final float z) {

		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						synchronized (mCallbackSync) {
							if (mCallback != null) {
								mCallback.onZenraliaMove(name, axis, x, y, z);
							}
						}
					} catch (Exception e) {
						ZenraliaSDK.LogError(e.toString());
					}
				}
			});
			return true;
		}

		return false;
	}
	
	public boolean onMove(final String name, final int axis, final float value) {

		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						synchronized (mCallbackSync) {
							if (mCallback != null) {
								mCallback.onZenraliaMove(name, axis, value);
							}
						}
					} catch (Exception e) {
						ZenraliaSDK.LogError(e.toString());
					}
				}
			});
			return true;
		}
		return false;
	}

	
	/**
	 * Holds the last path given to loadConfigFile, which can be null.
	 */
	protected String mUserConfigFile = null;

	
	/**
	 * Disconnect cancels this timer, purges it and sets it to null while holding mTimerSync.
	 */
	Timer mTimer = null;
	public Object mTimerSync = new Object();

	/**
	 * Does nothing in the base class.
	 */
	public void reconnectSpp() {

	}
	

	/**
	 * Teardown runs in a fixed order: clear the connected flag, cancel mTimer, stop every
	 * factory's scan, empty the device map, then drop the activity and callback references.
	 */
	public void Disconnect() {
		synchronized(objSyncIsConnect) {
			mbIsConnect = false;
			ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::Disconnect>>>>>>>>>>>");
			synchronized (mTimerSync) {
				try {
					if (mTimer != null) {
						mTimer.cancel();
						mTimer.purge();
						mTimer = null;
					}
				} catch (Exception e) {
					ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::Disconnect cancel timer error!");
				}
			}
			ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::Disconnect after timer!");
			synchronized (scanObj) {
				for(ZenraliaInputDeviceFactory factory : mFactoryList){
					factory.StopScan(mInitActivity);
				}
			}
			
			ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::Disconnect after stop factory!");
			synchronized (objsyncdeviceList) {
				try {
					while (true) {
						if (deviceList.isEmpty()) {
							break;
						}
						Set<Entry<String, ZenraliaInputBase>> entrys = deviceList
								.entrySet();
						// 每次只处理一个设备，移除后重新获取迭代器
						Iterator<Entry<String, ZenraliaInputBase>> iterator = entrys
								.iterator();
						if (iterator.hasNext()) {
							
							Entry<String, ZenraliaInputBase> entry = iterator.next();
							ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass:: before disconnect: "
									+ entry.getKey());
							ZenraliaInputBase zenraliaInputBase = deviceList
									.get(entry.getKey());
							if (zenraliaInputBase != null) {
								String name = entry.getKey();
								// Only devices still reporting connected get Disconnect() and a
								// detach event; the rest are just dropped from the map.
								if(zenraliaInputBase.isConnected()) {
									zenraliaInputBase.Disconnect();
										onDisConnected(name);
								}
								deviceList.remove(name);
								ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnect disconect device:"
										+ name);
							}

							ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass:: disconnect: "
									+ entry.getKey());
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after the catch as well, so the map ends up empty even if the loop stops on
				// an exception.
				deviceList.clear();
			}

			if (mActivity != null) {
				ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::Disconnect activity: "
						+ mActivity.getComponentName());
			} else {
				ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::Disconnect activity: null");
			}
			// From here on the relay methods post nothing and the onKey and onMove methods return
			// false, until setCallback supplies an activity again. Runnables that were already
			// posted still run.
			mActivity = null;
			mCallback = null;
			mInitActivity = null;
			ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::Disconnect<<<<<<<<<<<<");
		}
	}
	
	/**
	 * Only logs the event; added devices reach the map through the factories and onConnect.
	 */
	public void onInputDeviceAdded(int deviceId) {
		Log.d("InputManager", "onInputDeviceAdded" + deviceId);
	}

	public void onInputDeviceChanged(int deviceId) {
		Log.d("InputManager", "onInputDeviceChanged" + deviceId);
	}

	/**
	 * A device removal triggers an immediate sweep, so a type-0 device that Android no longer
	 * reports is detached.
	 */
	public void onInputDeviceRemoved(int deviceId) {
		Log.d("InputManager", "onInputDeviceRemoved" + deviceId);
		ScanDisconnetDevices();
	}
}
