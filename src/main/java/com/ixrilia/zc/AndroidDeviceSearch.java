package com.ixrilia.zc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * AndroidDeviceSearch class
 * <P>
 * This class scans bonded Bluetooth devices and HID input devices, and filters them
 * by the device name.  If a bonded device name starts with the Ixrilia prefix, then
 * a Ixrilia device is added to the list of StreamConnectors.
 */

class AndroidDeviceSearch implements IDeviceSearch
{
    
    private static final String TAG = "AndroidDeviceSearch";

    /**
     * A prefix for a uri to a Bluetooth device
     */
    public static final String URI_PREFIX = "btspp://";
    
    /**
     * The name that all Ixrilia devices must start with
     */
    public static final String DEVICE_PREFIX = "Ixrilia";

    /**
     * A suffix for a uri to a Bluetooth device
     */
    public static final String URI_SUFFIX = ":1;authenticate=false;encrypt=false;master=false";

    Set<BluetoothDevice> deviceList = null;
    Vector<IStreamConnector> streamConnectorList = null;
    BluetoothAdapter adapter = null;
    boolean isSearching = false;
    
    /**
     * AndroidDeviceSearch constructor. 
     */
    public AndroidDeviceSearch() 
    {
      
        adapter = AndroidDeviceFactory.getBluetoothAdapter();
    }
    
    /* (non-Javadoc)
     * @see com.ixrilia.zc.IDeviceSearch#findDevices(com.ixrilia.zc.IProgressMonitor)
     */
    @Override
    public void findDevices(IProgressMonitor listener) throws IOException
    {
       
        Log.d(TAG, "Attempting to discover devices");

        streamConnectorList = new Vector<IStreamConnector>();

        if(null != adapter) {
            deviceList = adapter.getBondedDevices();
            for(BluetoothDevice device: deviceList)
            {
                isSearching = true;
                String friendlyName = device.getAddress();

                //if address isn't the name, use the name
                String name = device.getName();
                Log.d(TAG, "friendlyName=" + name);
                if(name != null)
                {
                    name = name.trim();
                    if(name.length() > 0)
                    {
                        friendlyName = name;
                    }
                }

                // If this begins with the friendly name of Ixrilia that we expect
                if (friendlyName.startsWith(DEVICE_PREFIX))
                {

                    String address = device.getAddress().toLowerCase();
                    String ixriliaUri = TransferUri(address);

                    // create connector
                    friendlyName += "("+ixriliaUri.substring(URI_PREFIX.length()+6, URI_PREFIX.length()+12).toUpperCase()+")";

                    IStreamConnector connector = LowEnergyConnectorFactory.createInstance(TransferUri(address),
                            friendlyName);

                    if (connector == null) { // Fall back to a Bluetooth SPP connector.
                        connector = new AndroidStreamConnector(friendlyName, TransferUri(address));
                    }
                    streamConnectorList.addElement(connector);
                }
            } 
        }

        
        //scan for HID input devices
            
        int ids[] = InputDeviceZC.getDeviceIds();
        for(int id: ids) {
            InputDeviceZC d = InputDeviceZC.getDevice(id);
            if(null == d) {
                Log.i(TAG, "InputDevice for id=" + id + " not found");
                continue;
            }
            int sources = d.getSources() & ~InputDeviceZC.SOURCE_CLASS_MASK;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 &&
                    0 != (sources & (InputDeviceZC.SOURCE_GAMEPAD | InputDeviceZC.SOURCE_JOYSTICK)) &&
                    0 == (sources & InputDeviceZC.SOURCE_TOUCHSCREEN))
            {
                String deviceName = d.getName();
                if (! deviceName.startsWith(AndroidDeviceSearch.DEVICE_PREFIX))
                    streamConnectorList.add(new AndroidHidEventAdapter(d.getId(), deviceName + "(" + d.getId() + ")","hid://gamepad/"));
            }else if(0 != (sources & InputDeviceZC.SOURCE_KEYBOARD) && d.getKeyboardType() == InputDeviceZC.KEYBOARD_TYPE_ALPHABETIC ) {
                String deviceName = d.getName();
                if (! deviceName.startsWith(AndroidDeviceSearch.DEVICE_PREFIX))
                    streamConnectorList.add(new AndroidHidEventAdapter(d.getId(), deviceName + "(" + d.getId() + ")","hid://keyboard/"));
            }
        }

        // set status as not searching
        isSearching = false;
    }

    /**
     * Transfers @param address to a Uri
     */
    String TransferUri(String address)
    {
        StringBuffer buf = new StringBuffer();
        for (int ii = 0; ii < 6; ++ii)
        {
            buf.append(address.subSequence(ii * 3 + 0, ii * 3 + 2));
        }

        return URI_PREFIX + buf.toString() + URI_SUFFIX;
    }

    /* (non-Javadoc)
     * @see com.ixrilia.zc.IDeviceSearch#getStreamConnectorList()
     */
    @Override
    public Vector<IStreamConnector> getStreamConnectorList()
    {
        return streamConnectorList;
    }

    /* (non-Javadoc)
     * @see com.ixrilia.zc.IDeviceSearch#cancel()
     */
    @Override
    public void cancel() throws IOException
    {
        Log.d(TAG, "cancel()");
    }

    /* (non-Javadoc)
     * @see com.ixrilia.zc.IDeviceSearch#isSearching()
     */
    @Override
    public boolean isSearching()
    {
        return isSearching;
    }
}
