/*
 * Carries a plain HID device's events to the current manager. dispatchKeyEvent rewrites the key
 * code through mKeyMap and reports key down, long press or key up. dispatchGenericMotionEvent
 * offers a motion event to each axis translation in list order until one takes it. On connect,
 * _initAxes copies the device's motion ranges into the translations, so the translation list must
 * exist before _Connect runs.
 */
package com.cyveto.zenralia.input.hid;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.base.AxisTranslation;
import com.cyveto.zenralia.input.base.AxisTranslationOriginal;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;

/**
 * A plain HID device (gamepad, joystick or keyboard): keys go through the key map to the manager,
 * motion through the axis translations.
 */
public class ZenraliaHIDGeneral extends ZenraliaInputBase {
    /**
     * null for a device that comes without one (a serial-port controller).
     */
    protected InputDevice mInputDevice = null;

    public ZenraliaHIDGeneral() {
        super();
    }

    @Override
    public void Init(String device, String id, String connection, Object o) {
        super.Init(device, id, connection, o);
        // Any other object leaves this null, and _initAxes then does nothing.
        mInputDevice = (o instanceof InputDevice) ? (InputDevice) o : null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Codes missing from the key map keep their own value; with the map {188: 96}, code 188 is
        // reported as 96 and code 96 stays 96.
        int keyCode = mKeyMap.get(event.getKeyCode(), event.getKeyCode());
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                // With a long-press time of 1000, a repeat 600 ms after the press is reported as
                // key down again, and one at 1100 ms as long press. Without a config, every repeat
                // is a key down.
                if (event.getRepeatCount() > 0 && mInputDeviceConfig != null
                        && event.getEventTime() - event.getDownTime() > mInputDeviceConfig.inputUsage.getLongPressTime()) {
                    return mManager.onKeyLongPress(mUniqueName, keyCode);
                }
                return mManager.onKeyDown(mUniqueName, keyCode);
            case KeyEvent.ACTION_UP:
                return mManager.onKeyUp(mUniqueName, keyCode);
            // Actions other than down and up are not handled and return false.
            default:
                return false;
        }
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (mAxisTranslationList == null) return false;
        // The first translation to return true ends the loop, so the AxisTranslationOriginal at
        // the end sees only events no earlier translation took.
        for (AxisTranslation axisTranslation : mAxisTranslationList) {
            if (axisTranslation.dispatchGenericMotionEvent(event, mManager, mUniqueName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives each translation the ranges of the axes it uses; the axes no translation uses are reported
     * as they are by the last one, the AxisTranslationOriginal.
     */
    @Override
    protected void _initAxes() {
        if (mAxisTranslationList == null || mInputDevice == null) return;
        // The cast relies on the list ending with an AxisTranslationOriginal, as
        // getAxisTranslationList builds it; a list ending otherwise throws ClassCastException
        // here.
        AxisTranslationOriginal original =
                (AxisTranslationOriginal) mAxisTranslationList.get(mAxisTranslationList.size() - 1);
        for (InputDevice.MotionRange range : mInputDevice.getMotionRanges()) {
            boolean used = false;
            for (AxisTranslation axisTranslation : mAxisTranslationList) {
                if (axisTranslation.isUsedAxis(range.getAxis())) {
                    // Every translation that uses the axis gets its range, not only the first;
                    // note that max comes before min.
                    axisTranslation.setOriginalRangeForAxis(range.getAxis(), range.getMax(), range.getMin());
                    used = true;
                }
            }
            if (!used) {
                // An axis no translation uses is added with a starting value of 0.
                original.addAxisAndAxisValue(range.getAxis(), 0);
            }
        }
    }

    @Override
    protected boolean _Connect() {
        // The ranges are set before the device counts as connected.
        _initAxes();
        mbIsDeviceConnect = true;
        return true;
    }

    @Override
    protected boolean _Disconnect() {
        mbIsDeviceConnect = false;
        return true;
    }
}
