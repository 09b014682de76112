/*
 * Stand-in for the GATT profile callback of Motorola's ICS Bluetooth LE add-on
 * (android.bluetooth.IBluetoothGattProfile), absent from the standard framework. Stub is the
 * class an application extends.
 */
package android.bluetooth;

import android.os.RemoteException;

public interface IBluetoothGattProfile {

    void onDiscoverCharacteristicsResult(String path, boolean result) throws RemoteException;

    void onSetCharacteristicCliConfResult(String path, boolean result) throws RemoteException;

    void onSetCharacteristicValueResult(String path, boolean result) throws RemoteException;

    void onUpdateCharacteristicValueResult(String path, boolean result) throws RemoteException;

    void onValueChanged(String path, String value) throws RemoteException;

    abstract class Stub implements IBluetoothGattProfile {
    }
}
