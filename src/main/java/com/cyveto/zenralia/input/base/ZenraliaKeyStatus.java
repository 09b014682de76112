package com.cyveto.zenralia.input.base;

import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

/**
 * One key of a device that reports its keys as bits (the serial-port controllers): turns the bit
 * changes into key down, key up and, while held past the long-press time, long press.
 */
public class ZenraliaKeyStatus {
	private final int mKeyCode;
	private final String mUniqueName;
	private final ZenraliaInputConfig.InputDeviceConfig mConfig;
	private int mStatus = 0;
	private long mTime = 0;

	public ZenraliaKeyStatus(int keyCode, String uniqueName, ZenraliaInputConfig.InputDeviceConfig config) {
		mKeyCode = keyCode;
		mUniqueName = uniqueName;
		mConfig = config;
	}

	public synchronized void SetKeyStatus(int status) {
		ZenraliaInputManagerBaseClass manager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
		long now = System.currentTimeMillis();
		if (status != mStatus) {
			mStatus = status;
			mTime = now;
			if (status != 0) {
				manager.onKeyDown(mUniqueName, mKeyCode);
			} else {
				manager.onKeyUp(mUniqueName, mKeyCode);
			}
		} else if (status != 0 && now - mTime > mConfig.inputUsage.getLongPressTime()) {
			// reported again after each further long-press time while the key stays down
			mTime = now;
			manager.onKeyLongPress(mUniqueName, mKeyCode);
		}
	}
}
