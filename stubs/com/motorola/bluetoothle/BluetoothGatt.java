/*
 * Stand-in for Motorola's Bluetooth LE GATT add-on (com.motorola.bluetoothle), which ships only
 * on Motorola firmware. This stand-in is a phone without that LE link: no primary service is
 * found on a device and no GATT request can be sent.
 */
package com.motorola.bluetoothle;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public class BluetoothGatt {

    public BluetoothGatt(Context context) {
    }

    /** Returns null: the services of the device cannot be read. */
    public String[] getGattPrimaryServices(BluetoothDevice device) {
        return null;
    }

    public boolean connectGatt(BluetoothDevice device, String service, IBluetoothGattCallback callback) {
        return false;
    }

    public boolean disconnectGatt(BluetoothDevice device, String service) {
        return false;
    }

    public boolean readGattCharacteristics(BluetoothDevice device, String service) {
        return false;
    }

    public boolean writeGattCharacteristicValue(BluetoothDevice device, String service, String handle,
            byte[] value, int length) {
        return false;
    }

    public boolean writeGattConfigurationDesc(BluetoothDevice device, String service, String handle,
            byte[] value, int length) {
        return false;
    }
}
