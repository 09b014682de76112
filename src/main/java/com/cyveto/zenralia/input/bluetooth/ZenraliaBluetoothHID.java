package com.cyveto.zenralia.input.bluetooth;

import com.cyveto.zenralia.input.base.DeviceType;
import com.cyveto.zenralia.input.hid.ZenraliaHIDGeneral;

/**
 * A Bluetooth HID device whose name the factories don't know: handled as plain HID.
 */
public class ZenraliaBluetoothHID extends ZenraliaHIDGeneral {
    public ZenraliaBluetoothHID() {
        super();
        mDeviceType = DeviceType.DEVICE_TYPE_BLUETOOTH_GENERAL;
    }
}
