package com.cyveto.zenralia.input.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.cyveto.zenralia.input.base.DeviceType;
import com.cyveto.zenralia.input.base.ZenraliaBLE;

import java.util.UUID;

/**
 * The Zenralia4 over BLE. Once its services are found it asks for notifications, joins the
 * manager, and hands every notified byte to its axis translations as the axis of that index.
 */
public class Zenralia4BLE extends ZenraliaBLE {
    // Bluetooth's client characteristic configuration descriptor
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public Zenralia4BLE() {
        super();
        mDeviceType = DeviceType.DEVICE_TYPE_ZENRALIA4;
    }

    @Override
    protected void onServicesDiscovered() {
        for (BluetoothGattService service : mBluetoothGattServiceList) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    setCharacteristicNotification(characteristic, true);
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        mBluetoothGatt.writeDescriptor(descriptor);
                    }
                }
            }
        }
        if (!isConnected()) mManager.onConnect(this);
    }

    @Override
    protected void onData(BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        for (int i = 0; data != null && i < data.length; i++) {
            dispatchGenericMotionEvent(i, Byte.MIN_VALUE, Byte.MAX_VALUE, data[i]);
        }
    }
}
