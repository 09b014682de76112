package com.ixrilia.zc;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.ixrilia.internal.AndroidLibUtil;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Search that merges bonded devices with devices found by LE discovery, keeping only names
 * starting with "Ixrilia", then adds HID gamepads and alphabetic keyboards.
 */
public class SamsungLEDeviceSearch extends AndroidDeviceSearch
{
	private static final String TAG = "SamsungLEDeviceSearch";
	private List<BluetoothDevice> leDeviceList = new CopyOnWriteArrayList<BluetoothDevice>();
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action))
			{
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// Only device type 1 is kept; any other type returns before the list is touched.
				if (Integer.valueOf(1).equals(LowEnergyConnectorFactory.callHidden(device, "getDeviceType", -1))) {
					Log.i(TAG, "Found device addr=" + device.getAddress() + " name=" + device.getName() + " service=" + LowEnergyConnectorFactory.callHidden(device, "getRemoteServicePaths", null));
				}
				else
				{
					// ignore all other device types
					return;
				}

				// List it only once
				boolean deviceFound = false;
				for (int i = 0; i < leDeviceList.size(); i++)
				{
					if (leDeviceList.get(i).getAddress().equals(device.getAddress()))
					{
						Log.i(TAG, "This device was already found");
						deviceFound = true;
						// The newer object replaces the older one, so the list keeps at most one
						// entry per address.
						leDeviceList.set(i, device);
						break;
					}
				}
				if (!deviceFound)
				{
					Log.i(TAG, "Add to devicelist");
					leDeviceList.add(device);
				}

			}
			// When discovery is finished
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
			{
				Log.i(TAG, "Discovery finished!");
			}
		}
	};


	public SamsungLEDeviceSearch()
	{
		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

		Application acc= AndroidLibUtil.getApplication();
		if(acc == null)
		{
			acc = IxriliaActivityManager.getActivity().getApplication();
		}
		acc.registerReceiver(mBroadcastReceiver, filter);
		
		leDeviceList.clear();
		
		// Discovery starts here so devices can build up before the first findDevices call.
		LowEnergyConnectorFactory.callHidden(adapter, "startLeDiscovery", false);
		Log.i(TAG, "===== SamsungLEDeviceSearch created =====");
	}
	
	@Override
	public void findDevices(IProgressMonitor progressMonitor) throws IOException 
	{
		// if discover not running, start it
		if (!adapter.isDiscovering()) 
		{
			LowEnergyConnectorFactory.callHidden(adapter, "startLeDiscovery", false);

			// if list is empty, wait 1 second for a few devices to get found
			if (leDeviceList.size() == 0)
			{
				try
			    {
			      // Waits only when discovery was not running and nothing is found yet. An
			      // interrupt is logged and the search goes on.
			      Thread.sleep(1000);
			    }
			    catch (InterruptedException e)
			    {
			      e.printStackTrace();
			    }

			}
		}

		// Each call starts a fresh list, so results from earlier calls are dropped.
		streamConnectorList = new Vector<IStreamConnector>();
        
        if (null != adapter)
		{
			deviceList = new HashSet<BluetoothDevice>();
			deviceList.addAll(adapter.getBondedDevices());
			
			for (BluetoothDevice leDevice : leDeviceList)
			{
				boolean deviceFound = false;
				for (BluetoothDevice device : deviceList)
				{
					// Removing and adding inside the for-each is only allowed because break
					// follows at once; another iteration would throw
					// ConcurrentModificationException. The discovered object replaces the bonded
					// one with the same address.
					if (device.getAddress().equals(leDevice.getAddress()))
					{
						deviceFound = true;
						deviceList.remove(device);
						deviceList.add(leDevice);
						break;
					}
				}
				
				if (!deviceFound)
				{
					deviceList.add(leDevice);
				}
			}
			
			for (Iterator<BluetoothDevice> iterator = deviceList.iterator(); iterator.hasNext();) 
			{
				// Set only when deviceList has at least one entry.
				isSearching = true;

				BluetoothDevice bTdevice = iterator.next();

				// The address stands in when the name is null or blank after trimming.
				String friendlyName = bTdevice.getAddress();
				String name = bTdevice.getName();
				Log.d(TAG, "friendlyName=" + name);
				if (name != null) {
					// Remove all leading and trailing spaces
					name = name.trim();

					if (name.length() <= 0) {
						name = null;
					}
				}
				if (name != null) {
					friendlyName = name;
				}

				if (friendlyName.startsWith(DEVICE_PREFIX)) {
					String btaddr = bTdevice.getAddress().toLowerCase();
					// make name to have address in parenthesis
					friendlyName = friendlyName + "(" +
					TransferUri(btaddr).substring(URI_PREFIX.length() + 6, URI_PREFIX.length() + 12).toUpperCase() + ")";
					// create fully formed stream connector instance from the factory
					IStreamConnector connector = LowEnergyConnectorFactory.createInstance(TransferUri(btaddr), friendlyName);
					// When the factory gives no connector, a plain stream connector with the same
					// URI and name is used.
					if (connector == null)
					{
						connector = new AndroidStreamConnector(friendlyName, TransferUri(btaddr));
					}
					streamConnectorList.addElement(connector);
				}
			}
		}

        // checking for gaming pads (API level 12+) and keyboards
        int[] ids = InputDeviceZC.getDeviceIds();
        for (int i : ids) {
            InputDeviceZC device = InputDeviceZC.getDevice(i);
            if (device == null) {
                Log.i(TAG, "InputDevice for id=" + i + " not found");
                continue;
            }

            // Clears the class bits so only the source-specific bits are tested.
            int sources = device.getSources() & ~InputDeviceZC.SOURCE_CLASS_MASK;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 &&
                ((sources & (InputDeviceZC.SOURCE_GAMEPAD | InputDeviceZC.SOURCE_JOYSTICK)) != 0) &&
                ((sources & InputDeviceZC.SOURCE_TOUCHSCREEN) == 0))
            {
                // found gaming pad
                String name = device.getName();
                // let Ixrilia devices handle themselves
                if (!name.startsWith(DEVICE_PREFIX))
                {
                    // Names starting with "Ixrilia" are skipped here because the Bluetooth pass
                    // above already lists them.
                    AndroidHidEventAdapter connector =
                        new AndroidHidEventAdapter(device.getId(), name + "(" + device.getId() + ")", "hid://gamepad/");
                    streamConnectorList.add(connector);
                }
            }
            else if (((sources & InputDeviceZC.SOURCE_KEYBOARD) != 0) &&
                     (device.getKeyboardType() == InputDeviceZC.KEYBOARD_TYPE_ALPHABETIC))
            {
                // found keyboard
                String name = device.getName();
                // do not make controllers to act as keyboards
                if (!name.startsWith(DEVICE_PREFIX))
                {
                    AndroidHidEventAdapter connector =
                        new AndroidHidEventAdapter(device.getId(), name + "(" + device.getId() + ")", "hid://keyboard/");
                    streamConnectorList.add(connector);
                }
            }
        }
	    
	    isSearching = false;
	}
}
