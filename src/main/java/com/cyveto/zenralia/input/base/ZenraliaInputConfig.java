package com.cyveto.zenralia.input.base;

import android.util.SparseIntArray;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The input map. A map file is a JSON object whose member "1" holds the map of the normal manager
 * and "2" that of the Unreal manager, each:
 * <pre>
 * {"bEnableAllHidDevice": true, "keyboardWhitelist": ["name", ...],
 *  "devices": [{"name": "*", "connection": ["bluetooth", "bluetoothBLE", "overnet"],
 *    "keymap": {"188": 96},
 *    "axisSets": [{"name": "stick", "x": 0, "y": 1, "z": -1, "des": 0, "min": -1, "max": 1}, (a 3-axis move)
 *                 {"name": "hat", "x": 15, "y": 16, "des": 15, "dpad": 4, (4 or 8 DPAD keys)
 *                  "up": 19, "down": 20, "left": 21, "right": 22,
 *                  "leftUp": .., "leftDown": .., "rightUp": .., "rightDown": .., "center": 23, "useCenter": false}],
 *    "axisSingles": [{"name": "ltrigger", "src": 17, "des": 17, "min": 0, "max": 1}],
 *    "usage": {"longPressTime": 1000, "repeat": false, "repeatInterval": 200}}]}
 * </pre>
 * Loads add up: a later device entry adds to the key map of its name and replaces, for each of its
 * connections, the axes and the usage it names.
 */
public class ZenraliaInputConfig {
	public boolean bEnableAllHidDevice = false;
	public ArrayList<String> keyboardWhitelist = new ArrayList<String>();

	private final HashMap<String, InputDeviceConfig> mConfigs = new HashMap<String, InputDeviceConfig>();
	private final HashMap<String, SparseIntArray> mKeyMaps = new HashMap<String, SparseIntArray>();

	private static ZenraliaInputConfig mConfig = null;

	public static synchronized ZenraliaInputConfig getZenraliaInputConfig() {
		if (mConfig == null) {
			mConfig = new ZenraliaInputConfig();
		}
		return mConfig;
	}

	public static class InputUsage {
		long mLongPressTime = 1000;
		boolean mIsRepeat = false;
		long mRepeatInterval = 200;

		public long getLongPressTime() {
			return mLongPressTime;
		}
	}

	/**
	 * What the map holds for one device name and connection.
	 */
	public static class InputDeviceConfig {
		public InputUsage inputUsage = new InputUsage();
		ArrayList<AxisBase> mAxes = new ArrayList<AxisBase>();

		/**
		 * A fresh list for every device, since translations keep the last values; it ends with the
		 * AxisTranslationOriginal that reports the axes no other translation uses.
		 */
		public ArrayList<AxisTranslation> getAxisTranslationList() {
			ArrayList<AxisTranslation> list = new ArrayList<AxisTranslation>();
			for (AxisBase axis : mAxes) {
				list.add(newTranslation(axis, inputUsage));
			}
			list.add(new AxisTranslationOriginal());
			return list;
		}
	}

	static AxisTranslation newTranslation(AxisBase axis, InputUsage usage) {
		AxisTranslation translation;
		if (axis.AXIS_TYPE == AxisBase.AXIS_TYPE_AXISSINGLE) {
			AxisTranslationAxisToAxis single = new AxisTranslationAxisToAxis();
			single.mSrcCode = ((AxisSingle) axis).mSrcCode;
			translation = single;
		} else {
			AxisSet set = (AxisSet) axis;
			if (set.mIsJoystickToGamepad == AxisSet.NOT_USE_JOYSTICK_TO_GAMEPAD) {
				AxisTranslationNormal normal = new AxisTranslationNormal();
				normal.mAxisXSrcCode = set.mAxisXSrcCode;
				normal.mAxisYSrcCode = set.mAxisYSrcCode;
				normal.mAxisZSrcCode = set.mAxisZSrcCode;
				translation = normal;
			} else {
				AxisTranslationGamepad gamepad = new AxisTranslationGamepad();
				gamepad.mAxisXSrcCode = set.mAxisXSrcCode;
				gamepad.mAxisYSrcCode = set.mAxisYSrcCode;
				gamepad.mDPAD_KEYTYPE = set.mIsJoystickToGamepad;
				gamepad.mDPAD_UP = set.mDPAD_UP;
				gamepad.mDPAD_DOWN = set.mDPAD_DOWN;
				gamepad.mDPAD_LEFT = set.mDPAD_LEFT;
				gamepad.mDPAD_RIGHT = set.mDPAD_RIGHT;
				gamepad.mDPAD_RIGHT_UP = set.mDPAD_RIGHT_UP;
				gamepad.mDPAD_RIGHT_DOWN = set.mDPAD_RIGHT_DOWN;
				gamepad.mDPAD_LEFT_UP = set.mDPAD_LEFT_UP;
				gamepad.mDPAD_LEFT_DOWN = set.mDPAD_LEFT_DOWN;
				gamepad.mIS_USE_DPAD_CENTER = set.mIS_USE_DPAD_CENTER;
				gamepad.mDPAD_CENTER_DesCode = set.mDPAD_CENTER_DesCode;
				gamepad.mlongPressTime = usage.mLongPressTime;
				gamepad.mIsRepeat = usage.mIsRepeat;
				gamepad.mRepeatInterval = usage.mRepeatInterval;
				translation = gamepad;
			}
			if (set.mAxisValueMax > set.mAxisValueMin) {
				translation.mXOriginalRangeMin = set.mAxisValueMin;
				translation.mXOriginalRangeMax = set.mAxisValueMax;
			}
		}
		translation.mDesCode = axis.mDesCode;
		translation.mRangeMin = axis.mRangeMin;
		translation.mRangeMax = axis.mRangeMax;
		return translation;
	}

	/**
	 * @return null when the map has nothing for this device name and connection
	 */
	public synchronized InputDeviceConfig getConfig(String name, String connection) {
		return mConfigs.get(name + "|" + connection);
	}

	/**
	 * The key map of a device name (source key code to reported code), empty when the map has none.
	 * Devices keep the returned map, so a reload reaches the devices already connected.
	 */
	public synchronized SparseIntArray getKeyMap(String name) {
		SparseIntArray keyMap = mKeyMaps.get(name);
		if (keyMap == null) {
			keyMap = new SparseIntArray();
			mKeyMaps.put(name, keyMap);
		}
		return keyMap;
	}

	public boolean LoadMap(String path, int map) {
		try {
			return LoadMap(new FileInputStream(path), map);
		} catch (IOException e) {
			ZenraliaSDK.LogError("ZenraliaInputConfig::LoadMap " + path + ": " + e);
			return false;
		}
	}

	/**
	 * Reads the map numbered map (1 normal, 2 Unreal) from the stream and closes it.
	 */
	public synchronized boolean LoadMap(InputStream in, int map) {
		try {
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			ZenraliaInputManagerBaseClass.copyFile(in, text);
			JSONObject root = new JSONObject(text.toString("UTF-8")).getJSONObject(String.valueOf(map));
			bEnableAllHidDevice = root.optBoolean("bEnableAllHidDevice", bEnableAllHidDevice);
			JSONArray whitelist = root.optJSONArray("keyboardWhitelist");
			for (int i = 0; whitelist != null && i < whitelist.length(); i++) {
				if (!keyboardWhitelist.contains(whitelist.getString(i))) {
					keyboardWhitelist.add(whitelist.getString(i));
				}
			}
			JSONArray devices = root.optJSONArray("devices");
			for (int i = 0; devices != null && i < devices.length(); i++) {
				loadDevice(devices.getJSONObject(i));
			}
			return true;
		} catch (Exception e) {
			ZenraliaSDK.LogError("ZenraliaInputConfig::LoadMap " + map + ": " + e);
			return false;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	private void loadDevice(JSONObject device) throws JSONException {
		String name = device.getString("name");
		JSONObject keys = device.optJSONObject("keymap");
		if (keys != null) {
			SparseIntArray keyMap = getKeyMap(name);
			for (Iterator<String> it = keys.keys(); it.hasNext();) {
				String srcCode = it.next();
				keyMap.put(Integer.parseInt(srcCode), keys.getInt(srcCode));
			}
		}
		JSONArray connections = device.getJSONArray("connection");
		for (int i = 0; i < connections.length(); i++) {
			String key = name + "|" + connections.getString(i);
			InputDeviceConfig config = mConfigs.get(key);
			if (config == null) {
				config = new InputDeviceConfig();
				mConfigs.put(key, config);
			}
			if (device.has("usage")) {
				config.inputUsage = loadUsage(device.getJSONObject("usage"));
			}
			if (device.has("axisSets") || device.has("axisSingles")) {
				config.mAxes = loadAxes(device);
			}
		}
	}

	private static InputUsage loadUsage(JSONObject o) {
		InputUsage usage = new InputUsage();
		usage.mLongPressTime = o.optLong("longPressTime", usage.mLongPressTime);
		usage.mIsRepeat = o.optBoolean("repeat", usage.mIsRepeat);
		usage.mRepeatInterval = o.optLong("repeatInterval", usage.mRepeatInterval);
		return usage;
	}

	private static ArrayList<AxisBase> loadAxes(JSONObject device) throws JSONException {
		ArrayList<AxisBase> axes = new ArrayList<AxisBase>();
		JSONArray sets = device.optJSONArray("axisSets");
		for (int i = 0; sets != null && i < sets.length(); i++) {
			JSONObject o = sets.getJSONObject(i);
			AxisSet set = new AxisSet();
			loadAxis(set, o);
			set.mAxisXSrcCode = o.optInt("x", set.mAxisXSrcCode);
			set.mAxisYSrcCode = o.optInt("y", set.mAxisYSrcCode);
			set.mAxisZSrcCode = o.optInt("z", set.mAxisZSrcCode);
			set.mAxisValueMin = o.optInt("valueMin");
			set.mAxisValueMax = o.optInt("valueMax");
			int dpad = o.optInt("dpad");
			set.mIsJoystickToGamepad = (dpad == 8) ? AxisTranslation.DPAD_KEYTYPE_8_KEY
					: (dpad == 4) ? AxisTranslation.DPAD_KEYTYPE_4_KEY : AxisSet.NOT_USE_JOYSTICK_TO_GAMEPAD;
			set.mDPAD_UP = o.optInt("up", set.mDPAD_UP);
			set.mDPAD_DOWN = o.optInt("down", set.mDPAD_DOWN);
			set.mDPAD_LEFT = o.optInt("left", set.mDPAD_LEFT);
			set.mDPAD_RIGHT = o.optInt("right", set.mDPAD_RIGHT);
			set.mDPAD_RIGHT_UP = o.optInt("rightUp", set.mDPAD_RIGHT_UP);
			set.mDPAD_RIGHT_DOWN = o.optInt("rightDown", set.mDPAD_RIGHT_DOWN);
			set.mDPAD_LEFT_UP = o.optInt("leftUp", set.mDPAD_LEFT_UP);
			set.mDPAD_LEFT_DOWN = o.optInt("leftDown", set.mDPAD_LEFT_DOWN);
			set.mDPAD_CENTER_DesCode = o.optInt("center", set.mDPAD_CENTER_DesCode);
			set.mIS_USE_DPAD_CENTER = o.optBoolean("useCenter") ? AxisSet.USEDPAD_CENTER : AxisSet.NOT_USEDPAD_CENTER;
			axes.add(set);
		}
		JSONArray singles = device.optJSONArray("axisSingles");
		for (int i = 0; singles != null && i < singles.length(); i++) {
			JSONObject o = singles.getJSONObject(i);
			AxisSingle single = new AxisSingle();
			single.AXIS_TYPE = AxisBase.AXIS_TYPE_AXISSINGLE;
			loadAxis(single, o);
			single.mSrcCode = o.getInt("src");
			axes.add(single);
		}
		return axes;
	}

	private static void loadAxis(AxisBase axis, JSONObject o) {
		axis.mName = o.optString("name");
		axis.mDesCode = o.optInt("des", AxisTranslation.AXIS_UNKOWN);
		axis.mRangeMin = (float) o.optDouble("min", AxisBase.DEFAULT_RANGE_MIN);
		axis.mRangeMax = (float) o.optDouble("max", AxisBase.DEFAULT_RANGE_MAX);
	}
}
