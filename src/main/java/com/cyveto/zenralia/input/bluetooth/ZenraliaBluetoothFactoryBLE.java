/*
 * Watches BLE advertisements and builds a Zenralia4BLE object for each newly seen device with a
 * matching name. StartScan gets the system BluetoothManager and adapter and keeps the activity as
 * context. Scan starts LE scanning with this object as the callback, and onLeScan filters devices
 * by name before calling CreateDevice. StopScan clears the seen list and the context and stops
 * scanning if Scan has run. StartScan must succeed before Scan, because Scan calls
 * mBluetoothAdapter directly.
 */
package com.cyveto.zenralia.input.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;
import com.cyveto.zenralia.input.base.ZenraliaBLE;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceFactory;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceHelper;

import java.util.ArrayList;

public class ZenraliaBluetoothFactoryBLE extends ZenraliaInputDeviceFactory implements  BluetoothAdapter.LeScanCallback  {
    private final static String TAG = ZenraliaBluetoothFactoryBLE.class.getSimpleName();

    public BluetoothAdapter getmBluetoothAdapter() {
        return mBluetoothAdapter;
    }


    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    private Context     mContext;

    public Context getmContext() {
        return mContext;
    }

    private ZenraliaInputManagerBaseClass mManager = null;
    private final String[]  SupportLeNameList ={"Zenralia5", "Zenralia4", ""};
    private static ZenraliaBluetoothFactoryBLE mFactory = null;

    /**
     * Unlike the classic factory, this re-reads the current slave manager on every call, so the
     * singleton follows a changed manager.
     */
    public static ZenraliaBluetoothFactoryBLE getZenraliaBluetoothFactory() {
        if(mFactory == null){
            mFactory = new ZenraliaBluetoothFactoryBLE();
        }
        mFactory.mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
        return mFactory;
    }

    private final String CONNECTION = "bluetoothBLE";

    private ZenraliaBluetoothFactoryBLE() {
        mFactory = this;
        mConnection = CONNECTION;
        mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
    }


    @Override
    public void StartScan(Activity context) {

        mContext = context;

        // The BluetoothManager is looked up once and kept; the adapter is read from it again on
        // each StartScan.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return ;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return ;
        }

    }

    /**
     * Devices already seen in this scan session, used so each device is handled only once until
     * StopScan clears the list.
     */
    private ArrayList<BluetoothDevice> mLeDevices = new ArrayList<>();

    void CreateDevice(BluetoothDevice device){
        ZenraliaBLE bleDevice = null;
        synchronized(this) {
            // Only a name equal to the second list entry, the Zenralia4, produces an object; other
            // names return without effect.
            if (SupportLeNameList[1].compareTo(device.getName()) == 0) {
                bleDevice = new Zenralia4BLE();
            }
        }
        // Names other than the Zenralia4 entry produce no object and nothing more happens.
        if(bleDevice == null) {
            return;
        }

        String uniqueName = ZenraliaInputDeviceHelper.getUniqueName(device);
        bleDevice.Init(device.getName(), uniqueName,mConnection,bleDevice);
        bleDevice.setBluetoothDevice(device);
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String name = device.getName();
        if(name ==null) return;
        // Repeated advertisements from the same device are ignored. The device is recorded before
        // the name check, so devices with non-matching names are also skipped next time.
        if(mLeDevices.contains(device)) return;

        mLeDevices.add(device);
        for (String s : SupportLeNameList )
            if (name.compareTo(s) == 0 ) {
                CreateDevice(device);
            }
    }
    private boolean mbisStart = false;
    @Override
    public void Scan() {
        ZenraliaSDK.LogTrace("ZenraliaBluetoothFactoryBLE" );
        // Needs the adapter that StartScan set; LE results then arrive in onLeScan.
        mBluetoothAdapter.startLeScan(this);
        mbisStart = true;
    }

    @Override
    public void StopScan(Activity context) {
        mLeDevices.clear();
        mContext = null;
        if(mbisStart)
        mBluetoothAdapter.stopLeScan(this);

    }

    @Override
    public void ReconnectSpp(Activity activity) {

    }

}
