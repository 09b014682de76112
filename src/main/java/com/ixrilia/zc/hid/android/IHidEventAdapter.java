package com.ixrilia.zc.hid.android;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * IHidEventAdapter interface
 * <P>
 * Takes the key and motion events of an activity for one HID device.
 * Each method returns true when the event was used.
 */
public interface IHidEventAdapter {

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    boolean onGenericMotionEvent(MotionEvent event);
}
