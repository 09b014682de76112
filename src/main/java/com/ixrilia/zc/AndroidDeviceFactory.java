package com.ixrilia.zc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * This class is used to create and initialize a IDeviceSearch object. An
 * instance of this class should be created for initialization. If you want to
 * create a new IDeviceSearch object, you should create it with this class.
 * 
 * <B>NOTE:</B><P> The IDeviceSearch object is created on the first call of
 * getDeviceSearch and the same object is returned afterwards
 */

class AndroidDeviceFactory implements IDeviceFactory {

    private IDeviceSearch deviceSearch;
    private static final String TAG = "AndroidDeviceFactory";

    @Override
    public IDeviceSearch getDeviceSearch() {

        if (deviceSearch == null) {
            boolean isSupported = false;
            try {
                BluetoothAdapter.class.getDeclaredMethod("startLeDiscovery");
                BluetoothDevice.class.getDeclaredMethod("getDeviceType");
                BluetoothDevice.class.getDeclaredMethod("getRemoteServicePaths");
                BluetoothDevice.class.getDeclaredMethod("getUuids");
                BluetoothDevice.class.getDeclaredField("DEVICE_TYPE_LE");
                isSupported = true;
            } catch (NoSuchMethodException | NoSuchFieldException | SecurityException e) {
                isSupported = false;
            }

            if (isSupported) {
                try {
                    Class<?> clazz =
                            Class.forName("com.ixrilia.zc.SamsungLEDeviceSearch");
                    if (clazz != null) {
                        deviceSearch = (IDeviceSearch) clazz.getDeclaredConstructor().newInstance();
                        Log.i(TAG, "SamsungLEDeviceSearch created.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    deviceSearch = new AndroidDeviceSearch();
                }

            } else {
                deviceSearch = new AndroidDeviceSearch();
            }
        }
        return deviceSearch;
    }

    @Override
    public IStreamConnector getStreamConnector(String friendlyName, String uri) {

        Log.d(getClass().getSimpleName(),
                "getStreamConnector() name=" + friendlyName + " uri=" + uri);

        try {
            IStreamConnector adapter =
                    AndroidHidEventAdapter.createInstance(uri, friendlyName);

            if (adapter != null) {
                return adapter;
            }

            adapter =
                    LowEnergyConnectorFactory.createInstance(uri, friendlyName);

            if (adapter != null) {
                return adapter;
            }

            adapter =
                    AndroidStreamConnector.createInstance(uri, friendlyName);

            if (adapter != null) {
                return adapter;
            }

            Log.i(TAG, uri + " not found");
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }

    static private volatile BluetoothAdapter adapter_;

    /**
     * Returns the default BluetoothAdapter.
     * <P>On a thread without a looper, the adapter is fetched on the main
     * looper and this method waits up to about ten seconds for it; a
     * RuntimeException is thrown on timeout.</P>
     *
     * @return a BluetoothAdapter
     */
    static BluetoothAdapter getBluetoothAdapter() {
        if (null != adapter_) {
            return adapter_;
        }

        if (null == Looper.myLooper()) {
            // This method is called on a thread without a looper.
            Looper lo = Looper.getMainLooper();
            Handler h = new Handler(lo);
            final class Result {

                public volatile boolean ready;
            }
            final Result result = new Result();
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    adapter_ = BluetoothAdapter.getDefaultAdapter();
                    result.ready = true;
                }
            };
            h.post(task);
            try {
                int rounds = 1000;
                while ((false == result.ready) && (rounds-- > 0)) {
                    Thread.sleep(10);
                }
                if (false == result.ready) {
                    throw new RuntimeException("timeout");
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } else {
            // This method is called on a thread with a looper.
            adapter_ = BluetoothAdapter.getDefaultAdapter();
        }

        return adapter_;
    }

}
