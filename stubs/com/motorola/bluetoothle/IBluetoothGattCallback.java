/*
 * Stand-in for Motorola's GATT callback interface (com.motorola.bluetoothle): the indications
 * and notifications of a GATT characteristic. Stub is the class an application extends.
 */
package com.motorola.bluetoothle;

import android.bluetooth.BluetoothDevice;
import android.os.RemoteException;

public interface IBluetoothGattCallback {

    void indicationGattCb(BluetoothDevice device, String uuid, String handle, String[] value)
            throws RemoteException;

    void notificationGattCb(BluetoothDevice device, String uuid, String handle, byte[] value)
            throws RemoteException;

    abstract class Stub implements IBluetoothGattCallback {
    }
}
