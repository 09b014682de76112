/*
 * Stand-in for Samsung's LE client service (com.samsung.bluetoothle): a GATT service by UUID.
 * Without Samsung's LE stack no characteristic is ever discovered, so lookups find nothing
 * and requests are not sent.
 */
package com.samsung.bluetoothle;

import android.bluetooth.BluetoothDevice;

public class BluetoothLEClientService {

    public BluetoothLEClientService(String uuid) {
    }

    /** Returns null: no characteristic of this service was discovered. */
    public BluetoothLEClientChar getCharbyUUID(BluetoothDevice device, String charUuid) {
        return null;
    }

    public boolean writeClientConfigDesc(BluetoothLEClientChar characteristic) {
        return false;
    }

    public boolean writeCharValue(BluetoothLEClientChar characteristic, int writeType) {
        return false;
    }

    public boolean registerWatcher() {
        return false;
    }

    public boolean unregisterWatcher() {
        return false;
    }
}
