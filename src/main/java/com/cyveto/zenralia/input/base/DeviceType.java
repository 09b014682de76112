package com.cyveto.zenralia.input.base;

/**
 * getConfig in ZenraliaInputBase switches on these codes to pick a config name. Other codes fall
 * back to the device name.
 */
public class DeviceType {

    public static final int DEVICE_TYPE_UNKNOW = 0;
    public static final int DEVICE_TYPE_ZENRALIA1 = 1;
    public static final int DEVICE_TYPE_ZENRALIA2 = 2;
    public static final int DEVICE_TYPE_ZENRALIA3 = 3;
    public static final int DEVICE_TYPE_ZENRALIA4 = 4;
    // Zenralia BLE
    public static final int DEVICE_TYPE_ZENRALIA_BLE = 5;
    public static final int DEVICE_TYPE_ZENRALIA5 = 6;
    
    // HID 特殊设备
    public static final int DEVICE_TYPE_HID_SPECIAL = 99;
    
    public static final int DEVICE_TYPE_BLUETOOTH_GENERAL = 100;

}
