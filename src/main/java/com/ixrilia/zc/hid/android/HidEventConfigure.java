package com.ixrilia.zc.hid.android;

import java.util.List;
import java.util.Set;

/**
 * The buttons and joysticks of the HID devices with the given names: which
 * Android key or axis stands for which Ixrilia button or joystick.
 */
public abstract class HidEventConfigure {

    public static final int DEVICE_TYPE_GAMEPAD = 0;
    public static final int DEVICE_TYPE_KEYBOARD = 1;
    public static final int DEVICE_TYPE_ARCADE = 2;

    /**
     * Returns the names of the input devices this configure is for
     */
    public abstract Set<String> getInputDeviceNameSet();

    public abstract List<HidButton> getButtonList();

    public abstract List<HidJoystick> getJoystickList();

    /**
     * Returns DEVICE_TYPE_GAMEPAD, DEVICE_TYPE_KEYBOARD or DEVICE_TYPE_ARCADE
     */
    public abstract int getDeviceType();
}
