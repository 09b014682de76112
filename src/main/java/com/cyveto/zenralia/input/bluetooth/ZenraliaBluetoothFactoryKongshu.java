/*
 * Answers the manager's calls about attached devices and connects or drops devices by DeviceType.
 * GetDeviceInfo reads the current manager's device list into JSON. ConnectDevice walks the
 * adapter's bonded devices, finds each one's DeviceType by asking the Bluetooth factory for a
 * device object, and has that factory create the matching ones. DisconnectDevice asks the manager
 * to disconnect each matching device. A single shared instance comes from
 * getZenraliaBluetoothFactory.
 */
package com.cyveto.zenralia.input.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;
import com.cyveto.zenralia.input.base.DeviceType;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The manager's air-mouse calls: the attached devices with their DeviceType, and connecting or
 * disconnecting the devices of one DeviceType.
 */
public class ZenraliaBluetoothFactoryKongshu {
    private static ZenraliaBluetoothFactoryKongshu mFactory = null;

    /**
     * Creates the instance on first use; synchronized so two threads making the first call at once
     * cannot create two.
     */
    public static synchronized ZenraliaBluetoothFactoryKongshu getZenraliaBluetoothFactory() {
        if (mFactory == null) {
            mFactory = new ZenraliaBluetoothFactoryKongshu();
        }
        return mFactory;
    }

    /**
     * @return the manager's devices as [{"name": unique name, "type": DeviceType}, ...]
     */
    public String GetDeviceInfo() throws JSONException {
        JSONArray devices = new JSONArray();
        for (ZenraliaInputBase device : ZenraliaInputManager.getCurrentZenraliaInputManagerSlave().getDevices()) {
            devices.put(new JSONObject().put("name", device.mUniqueName).put("type", device.mDeviceType));
        }
        return devices.toString();
    }

    /**
     * Connects the bonded Bluetooth devices of this DeviceType through the Bluetooth factory; names it
     * doesn't know count as DEVICE_TYPE_BLUETOOTH_GENERAL.
     */
    public boolean ConnectDevice(int type) {
        ZenraliaBluetoothFactory factory = ZenraliaBluetoothFactory.getZenraliaBluetoothFactory();
        boolean connected = false;
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            // The object returned here is used only to read its DeviceType and is then dropped;
            // CreateDevice gets the BluetoothDevice itself.
            ZenraliaInputBase known = factory.GetDevice(device.getName());
            int deviceType = (known != null) ? known.mDeviceType : DeviceType.DEVICE_TYPE_BLUETOOTH_GENERAL;
            // CreateDevice runs only for devices of the asked type, and the result becomes true
            // once any of them returns CREATE_OK, even if others fail.
            if (deviceType == type && factory.CreateDevice(device, 1) == ZenraliaBluetoothFactory.CREATE_OK) {
                connected = true;
            }
        }
        return connected;
    }

    public boolean DisconnectDevice(int type) {
        ZenraliaInputManagerBaseClass manager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
        boolean disconnected = false;
        // The result is true as soon as one device of the type is found, whatever onDisconnect
        // does with it.
        for (ZenraliaInputBase device : manager.getDevices()) {
            if (device.mDeviceType == type) {
                manager.onDisconnect(device.mUniqueName);
                disconnected = true;
            }
        }
        return disconnected;
    }
}
