package com.ixrilia.zc;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.samsung.bluetoothle.BluetoothLEClientChar;
import com.samsung.bluetoothle.BluetoothLEClientProfile;
import com.samsung.bluetoothle.BluetoothLEClientService;
import com.ixrilia.internal.AndroidLibUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Adapts one BLE device to the EventAdapter interface; raw read, write and async reading all
 * throw, so the only channels are button events delivered to the Controller and a four-bit digital
 * output report.
 */
class SamsungGattConnector extends EventAdapter
{
    /**
     * Lifecycle of one connection attempt; connect() accepts only DISCONNECTED, and isConnected()
     * treats CONNECTING as connected so disconnect() can abort a pending attempt.
     */
    enum State
    {
        DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING
    };

    /**
     * Written from the caller of connect() and from the broadcast receiver; some of these writes
     * happen under the connector's monitor and some do not.
     */
    private State mState = State.DISCONNECTED;
    private static String                    TAG                     = "SamsungGattConnector";
    private Controller                       mController;

    private String                           mUri;

    private String                           mName;
    private BluetoothDevice                  mDevice;

    // ZCP service characteristic
    private static final String              UUID_ZCP                = "5f860120-3f99-11e2-9eac-0002a5d5c51b";
    /**
     * Indices into mZcpHandles, not characteristic values or UUIDs.
     */
    private static final int                 ZCP_INPUT               = 0;
    private static final int                 ZCP_OUTPUT              = 1;
    private static final String              UUID_ZCP_INPUT          = "0000de01-0000-1000-8000-00805f9b34fb";
    private static final String              UUID_ZCP_OUTPUT         = "0000de02-0000-1000-8000-00805f9b34fb";
    private static final int                 ZCP_INPUT2              = 2;
    private static final String              UUID_ZCP_INPUT2         = "0000de05-0000-1000-8000-00805f9b34fb";
    /**
     * Characteristic paths indexed by ZCP_INPUT, ZCP_OUTPUT and ZCP_INPUT2 and filled by
     * onDiscoverCharacteristics; an empty string marks a characteristic the device lacks, and
     * before the first discovery the entries are null.
     */
    private String[]                         mZcpHandles             = new String[3];
    /**
     * Milliseconds connect() waits for the receiver to reach CONNECTED before giving up.
     */
    private static final int                 ZCP_CONNECT_TIMER       = 10000;
    /**
     * Milliseconds sendDigitalOutputReport waits for onWriteCharValue to confirm the write.
     */
    private static final int                 ZCP_OUTPUT_TIMER        = 1000;

    /**
     * Replaced on every connect() and unregistered on teardown; its callbacks reach the receiver
     * through private broadcasts.
     */
    private LEClientProfile                  mLeprofile              = null;
    /**
     * Mask of buttons currently held, one bit per button index; each new notification is compared
     * with it to find press and release edges, and it is reset to 0 when a connection completes.
     */
    private int                              mButtonBitState;
    /**
     * Cleared before each output write and set by onWriteCharValue; read after the wait to tell a
     * confirmed write from a timeout.
     */
    private boolean                          mDidWrite;
    /**
     * True only from a completed configuration until the next disconnect broadcast, so the watcher
     * is unregistered and the disconnection event fired once per successful connection, never for
     * a failed attempt.
     */
    private boolean                          mConfigCompleted;

    SamsungGattConnector(BluetoothDevice device, String uri, String name)
    {
        // Only devices whose hidden getDeviceType call yields the Integer 1 are accepted; any
        // other result, including null or a non-Integer, fails construction with an unchecked
        // exception before any field is set.
        Object deviceType = LowEnergyConnectorFactory.callHidden(device, "getDeviceType", -1);
        if (!Integer.valueOf(1).equals(deviceType))
        {
            Log.d(TAG, "DevicType = " + deviceType + " not LE Device");
            throw new RuntimeException();
        }
        mDevice = device;
        mUri = uri;
        mName = name;
    }

    /**
     * Name of the device.
     * 
     * @return name of the device
     */
    @Override
    public String getName()
    {
        return mName;
    }

    /**
     * URI of the device
     * 
     * @return uri of the device
     * @throws java.io.IOException
     */
    @Override
    public String getUri() throws IOException
    {
        return mUri;
    }

    /**
     * Connects to the device.
     * 
     * @throws java.io.IOException
     * @throws SecurityException
     */
    @Override
    public void connect() throws SecurityException, IOException
    {
        // Refused while connecting, connected or disconnecting; the same instance can be connected
        // again once it is back in DISCONNECTED.
        if (mState != State.DISCONNECTED)
        {
            throw new IOException("Already connected.");
        }
        // Falls back to the current activity's application; the Context is needed both for the
        // profile and for registering the receiver.
        Application app = AndroidLibUtil.getApplication();
        if (app == null)
        {
            app = IxriliaActivityManager.getActivity().getApplication();
        }
        // Without a Looper on the calling thread the profile constructor is posted to the main
        // looper and this thread polls for completion; with one it is built directly here.
        if (Looper.myLooper() == null)
        {
            // No looper on this thread: create the profile on the main thread and wait for it.
            final Looper main = Looper.getMainLooper();
            final Handler h = new Handler(main);
            final Application _app = app;
            // Holder the posted Runnable can set; volatile makes the flag written on the main
            // thread visible to this polling thread.
            final class Result
            {
                public volatile boolean v;
            }
            final Result gotresult = new Result();

            h.post(new Runnable()
            {
                public void run()
                {
                    mLeprofile = new LEClientProfile(_app);
                    gotresult.v = true;
                }
            });
            
            // Allows 1000 polls of 10 ms, about ten seconds, before failing; for example the loop
            // breaks when timeout reaches 0 after the thousandth sleep.
            int timeout = 1000;
            try
            {
                while (!gotresult.v)
                {
                    if (timeout-- <= 0)
                    {
                        break;
                    }
                    Thread.sleep(10);
                }
                // This RuntimeException is thrown before the try block, so no receiver has been
                // registered and mState is still DISCONNECTED.
                if (!gotresult.v)
                {
                    throw new RuntimeException("timeout");
                }
            }
            catch (InterruptedException e)
            {
                throw new RuntimeException(e);
            }
        }
        else
        {
            mLeprofile = new LEClientProfile(app);
        }

        try
        {
            // The filter combines the system bond-state and ACL-disconnect broadcasts with the
            // three private actions the profile sends; registration comes before bonding or
            // connecting so no early event is missed.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            intentFilter.addAction(ACTION_CONNECTED);
            intentFilter.addAction(ACTION_DISCONNECTED);
            intentFilter.addAction(ACTION_CHARSET_REFRESHED);
            app.registerReceiver(mBroadcastReceiver, intentFilter);

            Log.i(TAG, "Connecting to " + mName);
            // Holding the monitor here and releasing it only inside wait() means the receiver's
            // notifyAll, which takes the same monitor, cannot run until this thread is already
            // waiting or has left the block.
            synchronized (this)
            {
                mState = State.CONNECTING;

                // BOND_NONE starts pairing and leaves the connection to the later bond-state
                // broadcast; BOND_BONDED requests the link at once; any other state, such as
                // bonding in progress, also waits for the broadcast.
                int bondState = mDevice.getBondState();
                switch (bondState)
                {
                    case BluetoothDevice.BOND_NONE:
                    {
                        Log.i(TAG, "BOND_NONE state");
                        mDevice.createBond();
                        break;
                    }
                    case BluetoothDevice.BOND_BONDED:
                    {
                        Log.i(TAG, "BOND_BONDED state");
                        connectLEDevice();
                        break;
                    }
                    default:
                        break;
                }
                try
                {
                    // Ends either on the receiver's notifyAll after configuration or after ten
                    // seconds; an interrupt is swallowed and the state check below decides the
                    // outcome.
                    this.wait(ZCP_CONNECT_TIMER);
                }
                catch (InterruptedException e)
                {
                }
                // Still CONNECTING after the timeout, or any other state, is a failure that the
                // catch below turns into the generic IOException.
                if (mState != State.CONNECTED)
                {
                    throw new IOException("Connection failed.");
                }
            }
        }
        catch (Exception ex)
        {
            // Every exception in this block, including the IOException just thrown, is printed and
            // replaced by the same generic IOException, so callers cannot tell a timeout from
            // another failure.
            ex.printStackTrace();
            throw new IOException("Connection failed.");
        }
        finally
        {
            // Cleanup after any failed attempt: remove the receiver, drop the link and bond,
            // unregister the profile and force DISCONNECTED so connect() may be called again.
            if (mState != State.CONNECTED)
            {
                try
                {
                    app.unregisterReceiver(mBroadcastReceiver);
                }
                catch (Exception e)
                {
                    // Mostlikely already un-registered.
                }
                // Acts only while the state is CONNECTING or CONNECTED; if a disconnect broadcast
                // already set DISCONNECTED it returns at once.
                disconnect();
                mLeprofile.unregisterLEProfile();
                mState = State.DISCONNECTED;
            }
        }
    }

    /**
     * Always throws; input reaches the application only as button events through the Controller.
     */
    @Override
    public byte[] read(byte[] output) throws IOException
    {
        // We are not supporting reading the device right now.
        throw new IOException();
    }

    /**
     * Always throws; the only output path is sendDigitalOutputReport.
     */
    @Override
    public void write(byte[] data) throws IOException
    {
        // We are not supporting writing to the device right now.
        throw new IOException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isConnected()
    {
        // CONNECTING counts as connected so a pending attempt can still be torn down;
        // DISCONNECTING and DISCONNECTED report false.
        boolean res;
        switch (mState)
        {
            case CONNECTED:
            case CONNECTING:
                res = true;
                break;
            default:
                res = false;
                break;
        }
        return res;
    }

    /**
     * Disconnects from the device.
     * 
     * @throws java.io.IOException
     */
    @Override
    public void disconnect() throws IOException
    {
        // Only CONNECTING and CONNECTED continue, so repeated calls do nothing once the state has
        // left them.
        if (!isConnected())
        {
            return;
        }
        try
        {
            Log.i(TAG, "Disconnecting from " + mName);
            // DISCONNECTING is set here, but DISCONNECTED comes later from the receiver's
            // disconnect branches or from connect()'s cleanup.
            mState = State.DISCONNECTING;
            disconnectLEDevice();

        }
        catch (Exception e)
        {
            // Ignore because if it fails we should discard the connection anyway.
        }
    }

    @Override
    public void setAsyncReadListener(IAsyncReadListener l) throws IOException
    {
        // Throw exception as we are not supporting this right now
        throw new IOException();
    }

    /**
     * Callers should check this before setAsyncReadListener, which always throws.
     */
    @Override
    public boolean supportsAsyncReading() throws IOException
    {
        // Async read is not supported
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixrilia.zc.EventAdapter#setController(com.ixrilia.zc.Controller)
     */
    @Override
    void setController(Controller controller)
    {
        // The receiver and the service call the controller without a null check, so it has to be
        // set before connect() and before any notification arrives.
        mController = controller;
    }

    @Override
    public int sendDigitalOutputReport(boolean[] bits) throws IOException
    {
    	// The monitor is held across the write and the wait so onWriteCharValue, which takes the
    	// same monitor, cannot signal before this thread waits.
    	synchronized(this)
    	{
	        // Result codes: -1 when not connected, 3 when the device has no output characteristic,
	        // 15 on an exception or timeout, 0 when the write was confirmed.
	        if (mState != State.CONNECTED)
	        {
	            return -1;
	        }
	    	// CONNECTED is reached only after the charset-refresh broadcast, which follows
	    	// onDiscoverCharacteristics, so this entry has been filled by then.
	    	if(mZcpHandles[ZCP_OUTPUT].equals(""))
	    	{
	    		// No output characteristic.
	    		return 3;
	    	}
	        // Packs the first four flags into the low bits, bits[i] into bit i; for example {true,
	        // false, true, false} gives 0b0101 = 5. Later elements are ignored, and the array
	        // needs at least four.
	        byte val = 0;
	        for (int i = 0; i < 4; ++i)
	        {
	            if (bits[i]) val |= (1 << i);
	        }
	        try
	        {
	            byte[] bytes = new byte[] { val };
	            Log.i(TAG, "OUT:" + Integer.toHexString(bytes[0]));
	            // Cleared just before writing so that only a confirmation arriving after this
	            // point can set it.
	            mDidWrite = false;
	            mLeprofile.writeChar(val);
	            try
	            {
	                // Waits up to one second for onWriteCharValue; an interrupt only ends the wait
	                // early.
	                this.wait(ZCP_OUTPUT_TIMER);
	            }
	            catch (InterruptedException e)
	            {
	            }
	        }
	        catch (Exception ex)
	        {
	            ex.printStackTrace();
	            // Any exception raised by the write yields 15 without waiting.
	            return 15;
	        }
    	}
        // Checked after leaving the monitor; without a confirmation within the wait, the same code
        // 15 reports a timeout.
        if (mDidWrite)
        {
            return 0;
        }
        else
        {
            Log.e(TAG, "sendDigitalOutputReport: timeout");
            return 15;
        }
    }

    /**
     * Called with the monitor held, from connect() or from the receiver when the bond reaches
     * BOND_BONDED. It requests the LE link only when the hidden isLEDeviceConnected call returns
     * Boolean.TRUE, and otherwise, or if the request fails, removes the bond. Because the receiver
     * answers BOND_NONE with createBond while still CONNECTING, a removed bond leads to pairing
     * again until connect() times out. Success is reported later through onLEDeviceConnected, not
     * by this method.
     */
    synchronized void connectLEDevice()
    {
        Log.i(TAG, "Connect device name=" + mDevice.getName() + ", addr=" + mDevice.getAddress());
        // The profile is told the target device before the link request.
        mLeprofile.setRemoteDevice(mDevice);
        if (Boolean.TRUE.equals(LowEnergyConnectorFactory.callHidden(mDevice, "isLEDeviceConnected", false)))
        {
            if (mLeprofile.connectLEDevice(mDevice))
            {
                Log.i(TAG, "connect successful");
            }
            else
            {
                Log.i(TAG, "connect failed");
                mDevice.removeBond();
            }
        }
        else
        {
            Log.i(TAG, "isLEDeviceConnected is false");
            mDevice.removeBond();
        }
    }

    /**
     * Drops the link and the bond together, so the next connect() starts from BOND_NONE and pairs
     * again; the null checks let connect()'s cleanup call it in any state.
     */
    synchronized void disconnectLEDevice()
    {
        if (mLeprofile != null && mDevice != null)
        {
            Log.i(TAG, "Disconnect device name=" + mDevice.getName() + ", addr=" + mDevice.getAddress());
            mLeprofile.disconnectLEDevice(mDevice);
            mDevice.removeBond();
        }
    }

    /**
     * Broadcast receiver for bond state changes, LE connection and disconnection events and characteristic discovery.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
                                                 {
                                                     // Dispatches on the action; every branch first
                                                     // compares the device address with mDevice, so
                                                     // broadcasts about other devices are ignored.
                                                     // Registered without a handler, it runs on the
                                                     // application's main thread.
                                                     @Override
                                                     public void onReceive(Context context, Intent intent)
                                                     {
                                                         String intentAction = intent.getAction();

                                                         if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intentAction))
                                                         {
                                                             BluetoothDevice device = intent
                                                                     .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                                                             if (device.getAddress().equals(mDevice.getAddress()))
                                                             {
                                                                 // Bond changes outside an attempt are ignored, so
                                                                 // the removeBond calls made during teardown do not
                                                                 // restart pairing.
                                                                 if (mState != State.CONNECTING)
                                                                 {
                                                                     return;
                                                                 }
                                                                 Log.i(TAG, "Bond State Changed = " + device.getBondState()
                                                                         + " device addr=" + device.getAddress() + " name="
                                                                         + device.getName() + " service="
                                                                         + LowEnergyConnectorFactory.callHidden(device, "getRemoteServicePaths", null));
                                                                 // Same bond handling as connect(): BOND_NONE asks
                                                                 // for pairing again, which also retries after
                                                                 // connectLEDevice removed the bond, and BOND_BONDED
                                                                 // requests the LE link.
                                                                 switch (device.getBondState())
                                                                 {
                                                                     case BluetoothDevice.BOND_NONE:
                                                                     {
                                                                         Log.i(TAG, "BOND_NONE state");
                                                                         device.createBond();
                                                                         break;
                                                                     }
                                                                     case BluetoothDevice.BOND_BONDED:
                                                                     {
                                                                         Log.i(TAG, "BOND_BONDED state");
                                                                         connectLEDevice();
                                                                         break;
                                                                     }
                                                                     default:
                                                                         break;
                                                                 }
                                                             }
                                                         }
                                                         else if ((ACTION_CONNECTED).equals(intentAction))
                                                         {
                                                             BluetoothDevice device = intent
                                                                     .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                                                             if (device.getAddress().equals(mDevice.getAddress()))
                                                             {
                                                                 // Sent by onLEDeviceConnected; ignored unless an
                                                                 // attempt is in progress.
                                                                 if (mState != State.CONNECTING)
                                                                 {
                                                                     Log.i(TAG, "Igonre connected");
                                                                     return;
                                                                 }
                                                                 Log.i(TAG, "Connected!!");

                                                                 // The discovery result comes back through
                                                                 // onDiscoverCharacteristics as
                                                                 // ACTION_CHARSET_REFRESHED.
                                                                 mLeprofile.discoverCharacteristics(device);
                                                             }
                                                         }
                                                         else if ((ACTION_DISCONNECTED).equals(intentAction))
                                                         {
                                                             BluetoothDevice device = intent
                                                                     .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                                                             if (device.getAddress().equals(mDevice.getAddress()))
                                                             {
                                                                 // Teardown for a link the profile reports as
                                                                 // dropped, handled in every state, including after a
                                                                 // successful connection.
                                                                 Log.i(TAG, "Disconnected!!");
                                                                 device.removeBond();
                                                                 // Only a connection that finished configuration has
                                                                 // a watcher to unregister and a listener to tell, so
                                                                 // a failed attempt notifies nobody.
                                                                 if (mConfigCompleted)
                                                                 {
                                                                     mLeprofile.unregisterWatcher();
                                                                     mController.fire_disconnectionEvent();
                                                                     mConfigCompleted = false;
                                                                 }
                                                                 if (mLeprofile != null)
                                                                 {
                                                                     mLeprofile.unregisterLEProfile();
                                                                 }
                                                                 // Set before unregistering the receiver, so a later
                                                                 // connect() finds the instance reusable.
                                                                 mState = State.DISCONNECTED;
                                                                 Application app = AndroidLibUtil.getApplication();
                                                                 if (app == null)
                                                                 {
                                                                     app = IxriliaActivityManager.getActivity().getApplication();
                                                                 }
                                                                 app.unregisterReceiver(mBroadcastReceiver);
                                                                 Log.i(TAG, "++++ Connection Disconnected ++++");
                                                             }
                                                         }
                                                         else if (ACTION_CHARSET_REFRESHED.equals(intentAction))
                                                         {
                                                             BluetoothDevice device = intent
                                                                     .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                                                             if (device.getAddress().equals(mDevice.getAddress()))
                                                             {
                                                                 // Discovery results outside an attempt are ignored,
                                                                 // leaving a completed connection's configuration
                                                                 // untouched.
                                                                 if (mState != State.CONNECTING)
                                                                 {
                                                                     Log.i(TAG, "Ignore Char refresh");
                                                                     return;
                                                                 }
                                                                 Log.i(TAG, "Char refresh!!");
                                                                 final Configuration c = new Configuration();
                                                                 // The model is chosen by which input characteristic
                                                                 // discovery found: the first input wins when both
                                                                 // exist and gives six buttons, the second alone
                                                                 // gives ten. Buttons get labels "1" to "n" and
                                                                 // consecutive game action codes starting at 188; for
                                                                 // example the ten-button branch maps index 9 to code
                                                                 // 197 and label "10".
                                                                 if (!mZcpHandles[ZCP_INPUT].equals(""))
                                                                 {
                                                                     Log.d(TAG, "TYPE L2D0604Z");
                                                                     c.setModelName("JM1-L2D0604Z");
                                                                     c.setPlatformId(10);
                                                                     c.setModelId(0);
                                                                     c.setFirmwareVersionMajor(1);
                                                                     c.setFirmwareVersionMinor(0);
                                                                     c.setFirmwareVersionRevision(0);
                                                                     c.setButtonCount(6);
                                                                     c.setButtonGameAction(0, 188);
                                                                     c.setButtonGameAction(1, 189);
                                                                     c.setButtonGameAction(2, 190);
                                                                     c.setButtonGameAction(3, 191);
                                                                     c.setButtonGameAction(4, 192);
                                                                     c.setButtonGameAction(5, 193);
                                                                     c.setButtonLabel(0, "1");
                                                                     c.setButtonLabel(1, "2");
                                                                     c.setButtonLabel(2, "3");
                                                                     c.setButtonLabel(3, "4");
                                                                     c.setButtonLabel(4, "5");
                                                                     c.setButtonLabel(5, "6");
                                                                 }
                                                                 else if (!mZcpHandles[ZCP_INPUT2].equals(""))
                                                                 {
                                                                     Log.d(TAG, "TYPE L2D1000Z");
                                                                     c.setModelName("JM1-L2D1000Z");
                                                                     c.setPlatformId(10);
                                                                     c.setModelId(1);
                                                                     c.setFirmwareVersionMajor(1);
                                                                     c.setFirmwareVersionMinor(0);
                                                                     c.setFirmwareVersionRevision(0);
                                                                     c.setButtonCount(10);
                                                                     c.setButtonGameAction(0, 188);
                                                                     c.setButtonGameAction(1, 189);
                                                                     c.setButtonGameAction(2, 190);
                                                                     c.setButtonGameAction(3, 191);
                                                                     c.setButtonGameAction(4, 192);
                                                                     c.setButtonGameAction(5, 193);
                                                                     c.setButtonGameAction(6, 194);
                                                                     c.setButtonGameAction(7, 195);
                                                                     c.setButtonGameAction(8, 196);
                                                                     c.setButtonGameAction(9, 197);
                                                                     c.setButtonLabel(0, "1");
                                                                     c.setButtonLabel(1, "2");
                                                                     c.setButtonLabel(2, "3");
                                                                     c.setButtonLabel(3, "4");
                                                                     c.setButtonLabel(4, "5");
                                                                     c.setButtonLabel(5, "6");
                                                                     c.setButtonLabel(6, "7");
                                                                     c.setButtonLabel(7, "8");
                                                                     c.setButtonLabel(8, "9");
                                                                     c.setButtonLabel(9, "10");
                                                                 }
                                                                 else
                                                                 {
                                                                     // Returning leaves the state CONNECTING, so
                                                                     // connect() times out and its cleanup tears the link
                                                                     // down.
                                                                     Log.i(TAG, "TYPE unknown");
                                                                     return;
                                                                 }
                                                                 try
                                                                 {
                                                                     // Waits two seconds on the receiving thread before
                                                                     // enabling notifications; an interrupt just cuts the
                                                                     // pause short.
                                                                     Thread.sleep(2000);
                                                                 }
                                                                 catch (InterruptedException e)
                                                                 {
                                                                 }
                                                                 // Writes the client configuration descriptors of
                                                                 // whichever inputs exist, then registers the watcher
                                                                 // so onWatcherValueChanged starts receiving values.
                                                                 mLeprofile.writeClientConfigDesc(device);
                                                                 mLeprofile.registerWatcher();
                                                                 
                                                                 // The controller gets the configuration and
                                                                 // connection event before the state becomes
                                                                 // CONNECTED and connect() returns.
                                                                 mController.setConfiguration(c);
                                                                 mController.fire_connectionEvent(c);
                                                                 // Clearing the mask makes the first notification
                                                                 // report presses against an all-released baseline.
                                                                 mButtonBitState = 0;
                                                                 mConfigCompleted = true;
                                                                 mState = State.CONNECTED;
                                                                 Log.i(TAG, "++++ Connection established ++++");
                                                                 // notifyAll must be called while owning the monitor;
                                                                 // since connect() holds it except during wait(),
                                                                 // this waits until connect() is waiting or has left
                                                                 // its block.
                                                                 synchronized (SamsungGattConnector.this)
                                                                 {
                                                                     // Tell connect() that we have found
                                                                     // the
                                                                     // connection.
                                                                     SamsungGattConnector.this.notifyAll();
                                                                 }
                                                             }
                                                         }
                                                         else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intentAction))
                                                         {
                                                             BluetoothDevice device = intent
                                                                     .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                                                             if (device.getAddress().equals(mDevice.getAddress()))
                                                             {
                                                                 // Same teardown as the profile's disconnect branch,
                                                                 // triggered by the system ACL-disconnect broadcast
                                                                 // and handled in every state.
                                                                 Log.i(TAG, "Unexpected Disconnected!!");
                                                                 device.removeBond();
                                                                 if (mConfigCompleted)
                                                                 {
                                                                     mLeprofile.unregisterWatcher();
                                                                     mController.fire_disconnectionEvent();
                                                                     mConfigCompleted = false;
                                                                 }
                                                                 if (mLeprofile != null)
                                                                 {
                                                                     mLeprofile.unregisterLEProfile();
                                                                 }
                                                                 mState = State.DISCONNECTED;
                                                                 Application app = AndroidLibUtil.getApplication();
                                                                 if (app == null)
                                                                 {
                                                                     app = IxriliaActivityManager.getActivity().getApplication();
                                                                 }
                                                                 app.unregisterReceiver(mBroadcastReceiver);

                                                                 Log.i(TAG, "++++ Connection Unexpected Disconnected ++++");
                                                             }
                                                         }
                                                     }
                                                 };

    /**
     * Profile bound to the connector's fields: it registers one LEClientService when constructed,
     * records discovered characteristic paths, forwards connect, disconnect and discovery
     * callbacks as private broadcasts to mBroadcastReceiver, and performs descriptor writes,
     * watcher changes and output writes for the connector.
     */
    class LEClientProfile extends BluetoothLEClientProfile
    {
        private static final String TAG             = "LEClientProfile";

        private Context 			_context;
        /**
         * The only service; every characteristic lookup and write goes through it.
         */
        private LEClientService     jm1Service      = new LEClientService();

        public LEClientProfile(final Context context)
        {
            super(context);
            _context = context;
            Log.d(TAG, "LEClientProfile");

            ArrayList<BluetoothLEClientService> serviceList = new ArrayList<BluetoothLEClientService>();
            serviceList.add(jm1Service);
            // Registration happens in the constructor, so every profile built by connect() must be
            // undone with unregisterLEProfile, which the disconnect branches and connect()'s
            // cleanup do.
            registerLEProfile(serviceList);
        }

        /**
         * Stores each characteristic's path, or an empty string when it is missing, before
         * broadcasting, so the receiver always sees all three entries set when it picks a
         * configuration.
         */
        public void onDiscoverCharacteristics(BluetoothDevice device)
        {
            Log.d(TAG, "onDiscoverCharacteristics");
            BluetoothLEClientChar bc = jm1Service.getCharbyUUID(device, UUID_ZCP_INPUT);
            BluetoothLEClientChar outbc = jm1Service.getCharbyUUID(mDevice, UUID_ZCP_OUTPUT);
            BluetoothLEClientChar bc2 = jm1Service.getCharbyUUID(mDevice, UUID_ZCP_INPUT2);

            if (bc != null)
            {
                mZcpHandles[ZCP_INPUT] = bc.getCharPath();
            }
            else
            {
                mZcpHandles[ZCP_INPUT] = "";
                Log.i(TAG, "Input Path is null");
            }

            if (outbc != null)
            {
                mZcpHandles[ZCP_OUTPUT] = outbc.getCharPath();
            }
            else
            {
                mZcpHandles[ZCP_OUTPUT] = "";
                Log.i(TAG, "Output Path is null");
            }
            if (bc2 != null)
            {
                mZcpHandles[ZCP_INPUT2] = bc2.getCharPath();
            }
            else
            {
                mZcpHandles[ZCP_INPUT2] = "";
                Log.i(TAG, "Input2 Path is null");
            }

            // The intent carries the device so the receiver can match its address against mDevice.
            Intent cIntent = new Intent();
            cIntent.setAction(ACTION_CHARSET_REFRESHED);
            cIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            _context.sendBroadcast(cIntent);
        }

        @Override
        public void onLEDeviceConnected(BluetoothDevice device)
        {
            // The superclass handles the callback first; the broadcast then moves the flow on to
            // characteristic discovery in the receiver.
            super.onLEDeviceConnected(device);

            Log.d(TAG, "onLEDeviceConnected");

            Intent cIntent = new Intent();
            cIntent.setAction(ACTION_CONNECTED);
            cIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            _context.sendBroadcast(cIntent);
        }

        @Override
        public void onLEDeviceDisconnected(BluetoothDevice device)
        {
            // The superclass handles the callback first; the broadcast then triggers the
            // receiver's teardown.
            super.onLEDeviceDisconnected(device);

            Log.d(TAG, "onLEDeviceDisconnected");

            Intent cIntent = new Intent();
            cIntent.setAction(ACTION_DISCONNECTED);
            cIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            _context.sendBroadcast(cIntent);
        }

        /**
         * For each input characteristic present, sets an empty client configuration value and
         * writes it through the service; a missing characteristic is skipped without logging.
         */
        public void writeClientConfigDesc(BluetoothDevice device)
        {
            BluetoothLEClientChar bc = jm1Service.getCharbyUUID(device, UUID_ZCP_INPUT);
            if (bc != null)
            {
                bc.setClientConfigDesc(new byte[] {});
                jm1Service.writeClientConfigDesc(bc);
            }
            BluetoothLEClientChar bc2 = jm1Service.getCharbyUUID(device, UUID_ZCP_INPUT2);
            if (bc2 != null)
            {
                bc2.setClientConfigDesc(new byte[] {});
                jm1Service.writeClientConfigDesc(bc2);
            }
        }

        /**
         * A false result is only logged; the connection is still reported as established.
         */
        public void registerWatcher()
        {
            if (!jm1Service.registerWatcher())
            {
                Log.e(TAG, "regsiterWtacher() return false!!!!");
            }
        }

        /**
         * A false result is only logged; teardown continues.
         */
        public void unregisterWatcher()
        {
            if (!jm1Service.unregisterWatcher())
            {
                Log.e(TAG, "unregsiterWtacher() return false!!!!");
            }
        }


        /**
         * Looks the output characteristic up on each call and writes a one-byte value through the
         * service with argument 1; when it is missing nothing is written, so
         * sendDigitalOutputReport waits and returns 15.
         */
        public void writeChar(byte value)
        {
            BluetoothLEClientChar bc = jm1Service.getCharbyUUID(mDevice, UUID_ZCP_OUTPUT);
            if (bc != null)
            {
                byte[] data = new byte[] { value };
                bc.setCharValue(data);
                jm1Service.writeCharValue(bc, 1);
            }
            else
            {
                Log.i(TAG, "BluetoothLEClientChar outbc is null");
            }
        }
    }

    /**
     * Private actions sent with sendBroadcast from the profile and matched by mBroadcastReceiver's
     * filter.
     */
    private static final String ACTION_CONNECTED         = "com.ixrilia.zc.SamsungGattConnector.action.connected";
    private static final String ACTION_DISCONNECTED      = "com.ixrilia.zc.SamsungGattConnector.action.disconnected";
    private static final String ACTION_CHARSET_REFRESHED = "com.ixrilia.zc.SamsungGattConnector.action.charrefresh";

    /**
     * Service for the UUID_ZCP service; it decodes input notifications into button events and
     * confirms output writes.
     */
    class LEClientService extends BluetoothLEClientService
    {
        public static final String TAG    = "LEClientService";

        public LEClientService()
        {
            super(UUID_ZCP);
            Log.d(TAG, "LEClientService");
        }

        /**
         * Values from any characteristic other than the two input paths are logged and dropped.
         */
        public void onWatcherValueChanged(BluetoothLEClientChar bluetoothLEClientChar)
        {
        	if(!(mZcpHandles[ZCP_INPUT].equals(bluetoothLEClientChar.getCharPath()) 
        			|| mZcpHandles[ZCP_INPUT2].equals(bluetoothLEClientChar.getCharPath())))
    		{
    			Log.e(TAG, "Input Path=" + bluetoothLEClientChar.getCharPath() + 
    					" is invalid.");
    			return;
    		}
            // The value is ASCII hex, two characters per byte, least significant byte first:
            // "0A01" parses to 0x0A and 0x01, giving 0x0A + (0x01 << 8) = 0x010A. An odd trailing
            // character is ignored, and a pair that is not hex throws NumberFormatException.
            byte[] data = bluetoothLEClientChar.getCharVaule();
            int val = 0;
            int shift = 0;
            for (int i = 0; i + 1 < data.length; i += 2)
            {
                String str = new String(data, i, 2);
                int v = Integer.parseInt(str, 16);
                val += (v << shift);
                shift += 8;
            }

            // Each of the 32 bits is compared with the previous mask: 0 to 1 fires a press, 1 to 0
            // a release, unchanged bits fire nothing; for example old 0x01 and new 0x02 release
            // button 0, then press button 1.
            Log.i(TAG, "onWatcherValueChanged   Value = 0x" + Integer.toHexString(val));
            /* Find out which button was pressed/released */
            for (int i = 0; i < 4 * 8; i++)
            {
                final int mask = 1 << i;
                final boolean pressed = ((mask & (val)) != 0);
                final boolean wasPressed = ((mask & mButtonBitState) != 0);
                if (pressed && !wasPressed)
                {
                    mController.fire_buttonPressed(i);
                }
                else if (!pressed && wasPressed)
                {
                    mController.fire_buttonReleased(i);
                }
            }
            // Stored only after all events fire, so the next notification is compared with this
            // complete value.
            mButtonBitState = val;
        }

        /**
         * Wakes sendDigitalOutputReport; the string argument is ignored, so any completed write
         * counts as success.
         */
        public void onWriteCharValue(BluetoothLEClientChar bluetoothLEClientChar, String str)
        {
            synchronized (SamsungGattConnector.this)
            {
                mDidWrite = true;
                SamsungGattConnector.this.notifyAll();
            }
        }
    }
}
