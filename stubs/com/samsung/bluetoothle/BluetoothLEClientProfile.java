/*
 * Stand-in for Samsung's Bluetooth LE client profile (com.samsung.bluetoothle), which ships
 * only on Samsung firmware with its own LE stack. This stand-in is a phone without that LE
 * link: it keeps the remote device, and an LE connection cannot
 * be made, so no connected callback ever comes.
 */
package com.samsung.bluetoothle;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;

public class BluetoothLEClientProfile {

    private BluetoothDevice remoteDevice;

    public BluetoothLEClientProfile(Context context) {
    }

    public void registerLEProfile(ArrayList<BluetoothLEClientService> services) {
    }

    public void unregisterLEProfile() {
        remoteDevice = null;
    }

    public void setRemoteDevice(BluetoothDevice device) {
        remoteDevice = device;
    }

    /** Returns false: there is no LE link to the device. */
    public boolean connectLEDevice(BluetoothDevice device) {
        return false;
    }

    public void disconnectLEDevice(BluetoothDevice device) {
        if (device != null && device.equals(remoteDevice)) {
            remoteDevice = null;
        }
    }

    /** Without an LE link no characteristic is found. */
    public void discoverCharacteristics(BluetoothDevice device) {
    }

    public void onLEDeviceConnected(BluetoothDevice device) {
        remoteDevice = device;
    }

    public void onLEDeviceDisconnected(BluetoothDevice device) {
        disconnectLEDevice(device);
    }
}
