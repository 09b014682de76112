/*
 * Abstract base through which the input manager drives any input device. Init records the device
 * name, id and connection, and takes the current manager. Connect loads the matching config, key
 * map and axis translations through getConfig, then calls the subclass _Connect and sets mState
 * from its result. Disconnect does the same with _Disconnect. Subclasses implement event dispatch
 * and the connection hooks. isConnected reports mbIsDeviceConnect, which subclasses maintain apart
 * from mState.
 */
package com.cyveto.zenralia.input.base;

import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;
import com.cyveto.zenralia.input.controller.MjControllerEvent;

import java.util.ArrayList;

/************************************************
 * 输入设备的基类,用以定义输入设备的公共接口供ZenraliaInputManager调用
 ************************************************/
abstract public class ZenraliaInputBase {
	public static int ZENRALIA_PROTOCOL_NOW = 0;

	public static final int STATE_UNCONNECTED = 0;
	public static final int STATE_CONNECTED = 1;
	public static final int STATE_ERROR = 2;

	public static final int TYPE_HID = 0;// HID默认设备
	public static final int TYPE_HID_FIRST = 1;//HID有特殊定义的设备
	public static final int TYPE_PRIVATE = 2;
	
	/**
	 * Changed only by Connect and Disconnect; STATE_ERROR comes only from a failed _Disconnect.
	 */
	public int mState = STATE_UNCONNECTED;
	
	// 设备类型
	public int mDeviceType = DeviceType.DEVICE_TYPE_UNKNOW;
	public String mUniqueName = null; // 输入设备的Name
	public String mDeviceName = null; // 输入设备的Name
	public String mConnection = null; // 输入设备的连接方式
	public int HidID = -1;
	// 内部使用成员变量

	protected String[] mDeviceNameArray;
	/**
	 * 此类的类型，代表这个类输入事件的方式. 帮助ZenraliaInputManager进行内部的处理
	 */
	protected int mType = TYPE_HID;

	/**
	 * 设备是否连接
	 */
	protected boolean mbIsDeviceConnect = false;

	/**
	 * 保存ZenraliaInputManagerBaseClass
	 */
	protected ZenraliaInputManagerBaseClass mManager = null;

	/**
	 * 保存配置文件的信息
	 */
	protected ZenraliaInputConfig.InputDeviceConfig mInputDeviceConfig = null;

	/**
	 * 处理按键键值转换
	 */
	protected SparseIntArray mKeyMap = null;

	/**
	 * 处理轴转换
	 */
	protected ArrayList<AxisTranslation> mAxisTranslationList = null;
	
	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}
	
	/**
	 * 初始化
	 */
	public void Init(String device, String id, String connection, Object context){
		mUniqueName = id;		
		mDeviceName = device;		
		mConnection = connection;
		// The context argument is unused, and mManager is taken from the manager's static
		// accessor.
		mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
	}

	public boolean Connect() {
		// Connect and Disconnect lock the same instance, so they never overlap for one device.
		synchronized(this) {
		// The config is loaded before _Connect, so subclasses can use mKeyMap and
		// mAxisTranslationList while connecting. It is reloaded even when the connection then
		// fails.
		getConfig();
			if (true == _Connect()) {
				mState = STATE_CONNECTED;
				return true;
			} else {
				mState = STATE_UNCONNECTED;
			}
			return false;
		}
	}

	public boolean Disconnect() {
		synchronized(this) {
			if (true == _Disconnect()) {
				mState = STATE_UNCONNECTED;
				return true;
			} else {
				// A failed disconnect is reported as an error rather than left as connected.
				mState = STATE_ERROR;
			}
			return false;
		}
	}

	public abstract boolean dispatchKeyEvent(KeyEvent event);

	public abstract boolean dispatchGenericMotionEvent(MotionEvent event);

	/**
	 * By default, range-based axis events are not handled.
	 */
	public boolean dispatchGenericMotionEvent(int axisid, float start, float end, float curPos) {return false;}

	public boolean isConnected() {
		return mbIsDeviceConnect;
	}

	/**
	 * @return false 当前设备不支持, true 支持
	 */
	public boolean IsSupported(String name) {
		// Needs mDeviceNameArray set by a subclass first, and matches names exactly, case
		// included.
		for (String str : mDeviceNameArray) {
			if (str.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 从配置文件中获取对应的信息并且赋值.
	 */
	protected void getConfig() {
		ZenraliaInputConfig zenraliaInputConfig = ZenraliaInputConfig
				.getZenraliaInputConfig();
		// mDeviceType selects the config name, while mType is the separate input-mode code. Known
		// Zenralia types map to fixed names, and others use mDeviceName.
		switch(mDeviceType){
		   case DeviceType.DEVICE_TYPE_ZENRALIA2:
			   mInputDeviceConfig = zenraliaInputConfig.getConfig("Zenralia", mConnection);
			   mKeyMap = zenraliaInputConfig.getKeyMap("Zenralia");
			   break;
		   case DeviceType.DEVICE_TYPE_ZENRALIA3:
			   mInputDeviceConfig = zenraliaInputConfig.getConfig("Zenralia3", mConnection);
			   mKeyMap = zenraliaInputConfig.getKeyMap("Zenralia3");
			   break;
		   case DeviceType.DEVICE_TYPE_ZENRALIA4:
			   mInputDeviceConfig = zenraliaInputConfig.getConfig("Zenralia4-A", mConnection);
			   mKeyMap = zenraliaInputConfig.getKeyMap("Zenralia4-A");
			   break;
		   case DeviceType.DEVICE_TYPE_ZENRALIA5:
			   mInputDeviceConfig = zenraliaInputConfig.getConfig("zenralia5_BL", mConnection);
			   mKeyMap = zenraliaInputConfig.getKeyMap("zenralia5_BL");
			   break;
		   case DeviceType.DEVICE_TYPE_HID_SPECIAL:
			   mInputDeviceConfig = zenraliaInputConfig.getConfig("VR-BOX", mConnection);
			   mKeyMap = zenraliaInputConfig.getKeyMap("VR-BOX");
			   break;
		   default:
			   mInputDeviceConfig = zenraliaInputConfig.getConfig(mDeviceName, mConnection);
			   mKeyMap = zenraliaInputConfig.getKeyMap(mDeviceName);
			   break;  
			   
		}

		// Only TYPE_HID devices fall back to the "*" entry, so another type with an unknown name
		// keeps a null config.
		if(mInputDeviceConfig == null && mType == TYPE_HID){
		    mInputDeviceConfig = zenraliaInputConfig.getConfig("*", mConnection);
		    mKeyMap = zenraliaInputConfig.getKeyMap("*");
		}
		
		// Without a config, mAxisTranslationList keeps its previous value, which is null unless an
		// earlier call set it.
		if (mInputDeviceConfig != null) {
			mAxisTranslationList = mInputDeviceConfig.getAxisTranslationList();
		}
	}

	/**
	 * Default no-op, for subclasses that receive raw bytes.
	 */
	public void onDeviceData(byte[] data) {
		
	}

	protected abstract void _initAxes();

	protected abstract boolean _Connect();

	protected abstract boolean _Disconnect();

	/**
	 * Default no-op for controller events.
	 */
	public void onDeviceData(MjControllerEvent paramEvent) {}
}
