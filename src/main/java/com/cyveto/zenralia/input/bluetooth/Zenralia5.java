package com.cyveto.zenralia.input.bluetooth;

import com.cyveto.zenralia.input.base.DeviceType;
import com.cyveto.zenralia.input.hid.ZenraliaHIDGeneral;

/**
 * The zenralia5_BL Bluetooth keyboard: plain HID under its own map entry.
 */
public class Zenralia5 extends ZenraliaHIDGeneral {
    public Zenralia5() {
        super();
        mDeviceType = DeviceType.DEVICE_TYPE_ZENRALIA5;
    }
}
