/*
 * Extends the Zenralia2 decoder with a private connection mode that reads the controller over a
 * Bluetooth RFCOMM socket instead of HID events. In private mode, Connect builds three button
 * states and starts readThread, which opens the socket, reports the device as connected and then
 * reads 16-byte frames. Each frame is bit-remapped by check_sum, then parsed for buttons in byte 8
 * and stick bytes 2 and 3. A timer restarted on every frame replays the last frame while frames
 * are missing, and disconnects after long silence at rest values. In HID mode the connection
 * methods defer to the base class, and teardown in _DisConnect is synchronized because the reader
 * thread, the timer and the public path call it.
 */
package com.cyveto.zenralia.input.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;
import com.cyveto.zenralia.input.base.AxisTranslation;
import com.cyveto.zenralia.input.base.DeviceType;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;
import com.cyveto.zenralia.input.base.ZenraliaKeyStatus;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class Zenralia3 extends Zenralia2 {
    /**
     * Shared by the reader thread and the disconnect code. _DisConnect sets it to null after
     * closing a connected socket, which ends the read loop in run.
     */
    protected BluetoothSocket btSocket = null;
    /**
     * Set by Init in private mode and by the readThread constructor; connect opens the socket to
     * this device.
     */
    protected BluetoothDevice mBluetoothDevice = null;
    protected final static UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); // serial port service
    protected readThread  rThread;
    /**
     * Set only after the socket, the probe write and the input stream all succeed. _DisConnect
     * uses it to choose between the connected teardown and the cleanup of a failed attempt.
     */
    public boolean isConnected = false;
    final int L01 = 1;
    final int L02 = 2;
    final int L03 = 3;
    final int L04 = 4;
    final int L05 = 5;
    final int L06 = 6;
    final int L07 = 7;
    final int L08 = 8;
    final int L09 = 9;
    final int L10 = 10;
    final int L11 = 11;
    final int L12 = 12;
    final int L13 = 13;
    final int L14 = 14;
    final int L15 = 15;
    final int B0 = 0;
    final int B1 = 1;
    final int B2 = 2;
    final int B3 = 3;
    final int B4 = 4;
    final int B5 = 5;
    final int B6 = 6;
    final int B7 = 7;
    // bit mapping table: {target byte index, target bit}. The controller's own table is not in the
    // sources: this one keeps every bit in its place (byte i+2, bit b to out[i+2], bit b).
    final int[][] jiami_data_tab = new int[96][];
    { for (int k = 0; k < 96; k++) jiami_data_tab[k] = new int[]{k / 8 + 2, 7 - k % 8}; }

    /**
     * mType starts at TYPE_HID_FIRST, while Init and the connect methods branch on TYPE_HID and
     * TYPE_PRIVATE.
     */
    public Zenralia3()
    {
        super();
        mDeviceType = DeviceType.DEVICE_TYPE_ZENRALIA3;
        mType = TYPE_HID_FIRST;
    }

    /**
     * One instance per connection attempt. It holds the input stream, the watchdog timers and the
     * last frame, and calls back into the outer Zenralia3 for socket and state changes.
     */
    protected class readThread extends Thread {
        protected ZenraliaInputManagerBaseClass mManager = null;
        protected BluetoothDevice mDevice = null;
        protected DataInputStream mInStream;
        protected Zenralia3 mZenralia3;
        /**
         * Frames are read as exactly 16 bytes; readFully blocks until all of them arrive.
         */
        protected final int len = 16;
        protected byte[] arrayOfByte = new byte[len];

        /**
         * Time of the last frame, set by StartDataObserveTimer; the timer measures silence from
         * it.
         */
        protected long mTime = 0;

        /**
         * Stores the device in the outer mBluetoothDevice, which connect reads, rather than in
         * mDevice.
         */
        public readThread(Zenralia3 zenralia3,BluetoothDevice device) {
            mBluetoothDevice = device;
            mZenralia3 = zenralia3;
            mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
        }

        protected boolean connect() {
            ZenraliaSDK.LogTrace("Enter Zenralia3::connect thread.");
            try {
                // The service-record lookup is tried first. If it throws, createRfcommSocket(int)
                // is called by reflection with channel 1.
                mZenralia3.btSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(MY_UUID);
            } catch (IOException e) {
                ZenraliaSDK.LogTrace("createRfcommSocketToServiceRecord failed: " + e.toString());
                try {
                    Method m = mBluetoothDevice.getClass().getMethod("createRfcommSocket",
                            new Class[]{int.class});
                    mZenralia3.btSocket = (BluetoothSocket) m.invoke(mBluetoothDevice, 1);
                } catch (Exception e2) {
                    ZenraliaSDK.LogError("createRfcommSocket failed: " + e2.toString());
                    ZenraliaSDK.LogError("Leave Zenralia3::connect thread.");
                    return false;
                }
            }
            try {
                // Any running discovery is stopped before the blocking connect.
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                mZenralia3.btSocket.connect();
            } catch (Exception e) {
                ZenraliaSDK.LogError("Socket connect"+ mUniqueName + " failed: " + e.toString());
                // A failed connect tears down and asks the manager to retry the serial connection.
                // isConnected is still false here, so DisConnect takes its failed-attempt path.
                mZenralia3.DisConnect();
                mManager.reconnectSpp();
                return false;
            }
            ZenraliaSDK.LogTrace("Socket connect with Zenralia3 successfully");
            // An empty write sends no bytes; it only checks that the socket and its output stream
            // are usable.
            if (!writeData(new byte[]{})) {
                DisConnect();
                ZenraliaSDK.LogTrace("Leave Zenralia3::connect thread on writeData error.");
                return false;
            }
            try {
                mInStream = new DataInputStream(mZenralia3.btSocket.getInputStream());
            } catch (Exception e) {
                ZenraliaSDK.LogError("Socket communicate with Zenralia3 failed: " + e.toString());
                DisConnect();
                ZenraliaSDK.LogError("Leave Zenralia3::connect thread.");
                return false;
            }
            ZenraliaSDK.LogTrace("Leave Zenralia3::connect thread ok.");
            // Set last, so a failure in any earlier step leaves the device counted as not
            // connected.
            mZenralia3.isConnected = true;
            return true;
        }

        @Override
        public void run() {
            // The watchdog starts before ThisDeviceConnect reports the device, and frames are read
            // only after both.
            if(!connect()) {
                return;
            }
            StartDataObserveTimer();
            mZenralia3.ThisDeviceConnect();
            // Runs until _DisConnect clears the socket or a read fails.
            while (mZenralia3.btSocket != null) {
                try {
                    // a frame may come in several reads
                    mInStream.readFully(arrayOfByte);
                    int[] mKey = new int[len];
                    for (int i = 0; i < len; ++i) {
                        // Bytes are masked to 0..255, so a byte of 0x80 becomes 128, not -128.
                        mKey[i] = ((0xFF) & arrayOfByte[i]);
                    }
                    // The frame is remapped, stored as the last frame and parsed, and then the
                    // watchdog is restarted.
                    handleData(check_sum(mKey));
                }
                catch(Exception e)
                {
                    // Any read failure disconnects and ends the thread; when the text names
                    // java.io.IOException, the stream is closed first.
                    if(e.toString().contains("java.io.IOException"))
                    {
                        try {
                            mInStream.close();
                        }catch (Exception e1){

                        }
                    }
                    DisConnect();
                    break;
                }

            }
        }

        /**
         * Replays the last stored frame without restarting the watchdog; the timer calls this
         * while frames are missing.
         */
        public void handleData(){
            handleData_NoTimer(oldvalue);
        }
        public Timer timer = null;
        public Timer reconnectTimer = null;
        /**
         * Each call records the current time and replaces the running timer, so the periodic task
         * first runs 3 s after the latest frame. mTimerSync guards the swap against the task
         * itself.
         */
        protected void StartDataObserveTimer()
        {
            mTime = System.currentTimeMillis();
            synchronized (mTimerSync){
                if(null != timer){
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
                timer = new Timer();
            }
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                 synchronized (mTimerSync) {
                                     try {

                                         ZenraliaSDK.LogTrace("handleData::timer begin>>>>>>>>>");
                                         long timeCurr = System.currentTimeMillis();
                                         // Example: frames stop at t=0, so ticks come at 3, 6, 9
                                         // and 12 s. A tick past the long-press time replays the
                                         // last frame. From 12 s on, being past 10000 ms, a last
                                         // frame at rest values disconnects instead.
                                         if ((timeCurr - mTime) > mInputDeviceConfig.inputUsage.getLongPressTime()) {
                                             if ((timeCurr - mTime) > 10000 && isDefaultKeyAxisValue()) {
                                                 ZenraliaSDK.LogTrace("handleData::run out of time!");
                                                 timer.cancel();
                                                 timer.purge();
                                                 timer = null;
                                                 DisConnect();

                                                 ZenraliaSDK.LogTrace("handleData::run out of time end!");
                                             } else {
                                                 handleData();
                                             }
                                         }
                                     }
                                     catch (Exception e)
                                     {
                                         ZenraliaSDK.LogError("Zenralia3 monitor timer error: " + e.toString());
                                     }
                                 }
                               }
                           }
                    , 3000,3000);
        }
        public Object mTimerSync = new Object();
        /**
         * True when the last frame has stick bytes 2 and 3 at 128 and byte 8, the button byte, at
         * 0. The loop covers only the first two entries of defaultValues; the third is checked
         * after it.
         */
        public boolean isDefaultKeyAxisValue()
        {
            for(int i =0;i<defaultValues.length-1;++i)
            {
                if(defaultValues[i]!=oldvalue[i+2])
                {
                    return false;
                }
            }
            if(defaultValues[2] != oldvalue[8])
            {
                return false;
            }
            return true;
        }
        /**
         * These belong to each readThread, so a new connection starts from 0 and sends any
         * non-zero offset in its first frame.
         */
        protected int mxOldValue = 0;
        protected int myOldValue = 0;
        protected void handleData_NoTimer(int[] values)
        {

            // Bits 0, 1 and 2 of byte 8 drive the three buttons built by _Connect, so mKeyStatus
            // must be filled before frames arrive.
            mZenralia3.mKeyStatus[0].SetKeyStatus((0x01 & values[8]));
            mZenralia3.mKeyStatus[1].SetKeyStatus((0x02 & values[8]) >> 1);
            mZenralia3.mKeyStatus[2].SetKeyStatus((0x04 & values[8])>>2);

            // Stick bytes are centred at 128: a byte of 200 becomes 72, and a byte of 128 becomes
            // 0. Only changed axes are dispatched, x before y.
            final int mxTmp = values[2] - 128;
            final int myTmp = values[3] - 128;
            if(mxTmp != mxOldValue)
            {
                mxOldValue = mxTmp;
                dispatchGenericMotionEvent(0, mxOldValue, myOldValue, mxOldValue);
            }

            if(myTmp != myOldValue)
            {
                myOldValue = myTmp;
                dispatchGenericMotionEvent(1, mxOldValue, myOldValue, myOldValue);
            }
        }
        /**
         * Starts as a rest frame, with sticks at 128 in bytes 2 and 3 and buttons at 0 in byte 8,
         * so isDefaultKeyAxisValue holds before any frame arrives.
         */
        protected int[] oldvalue = {0,0,128,128,0,0,0,0,0,0,0};
        protected void handleData(int[] values)
        {
            // The array reference is kept, so the timer replays this frame.
            oldvalue = values;
            handleData_NoTimer(values);
            StartDataObserveTimer();
         }
        protected final int[] defaultValues ={128, 128, 0};
    }

    /**
     * Starts a fresh reader for the stored device. It reuses the mKeyStatus entries from an
     * earlier _Connect.
     */
    public void reconnect()
    {
        ZenraliaSDK.LogTrace("Enter Zenralia3::reconnect>>>>>>>");
        ZenraliaSDK.LogTrace("Enter Zenralia3::reconnect::name=" + mUniqueName);
        rThread = new readThread(this,mBluetoothDevice);
        rThread.setPriority(Thread.MAX_PRIORITY);
        rThread.start();
        ZenraliaSDK.LogTrace("Enter Zenralia3::reconnect<<<<<<<");
    }

    @Override
    public void Init(String mDeviceName,String mUniqueName,String mConnection,Object o)
    {
        // In private mode the base class gets no object, and the object is kept as the
        // BluetoothDevice. For an mType that is neither mode no base Init runs, but the names,
        // connection and manager below are still set.
        if(mType == TYPE_HID)
        {
            super.Init(mDeviceName, mUniqueName, mConnection, o);
        }
        else if(TYPE_PRIVATE == mType)
        {
            super.Init(mDeviceName,mUniqueName,mConnection,null);
            mBluetoothDevice = (BluetoothDevice)o;
        }
        this.mUniqueName = mUniqueName;
        this.mDeviceName = mDeviceName;
        this.mConnection = mConnection;
        mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
    }

    @Override
    public boolean Connect()
    {
        if(mType == TYPE_HID)
        {
            return super.Connect();
        }
        else if(TYPE_PRIVATE == mType)
        {
            if(isConnected)
            {
                return true;
            }
            // Returns false even when the reader starts, because the connection finishes on the
            // reader thread, which sets STATE_CONNECTED through ThisDeviceConnect.
            synchronized (this)
            {
                getConfig();
                _Connect();
                mState = STATE_UNCONNECTED;
                return false;
            }
        }
        return false;
    }
    @Override
    protected boolean _Connect()
    {
        if(this.mType == TYPE_HID)
        {
            return super._Connect();
        }
        if(TYPE_PRIVATE == mType)
        {
            // Indexes match mKeyStatus and the bits read by handleData_NoTimer: bit 0 is MENU, bit
            // 1 BACK and bit 2 ENTER. Each is replaced by its mKeyMap entry when that entry is
            // non-zero.
            final int[] keyCodes = {KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_BACK,
                    KeyEvent.KEYCODE_ENTER};
            for(int i =0;i<mKeyStatus.length;++i)
            {
                int keycodeNew = mKeyMap.get(keyCodes[i]);
                if(0 != keycodeNew)
                {
                    mKeyStatus[i]  =
                            new ZenraliaKeyStatus(keycodeNew,mUniqueName,mInputDeviceConfig);
                } else {
                    mKeyStatus[i] = new ZenraliaKeyStatus(keyCodes[i],mUniqueName,mInputDeviceConfig);
                }
            }
            // The key states already exist when the thread starts, since the reader parses buttons
            // into them.
            rThread = new readThread(this,mBluetoothDevice);
            rThread.setPriority(Thread.MAX_PRIORITY);
            rThread.start();
            return true;
        }
        return false;
    }
    protected ZenraliaKeyStatus[] mKeyStatus = new ZenraliaKeyStatus[3];

    @Override
    public boolean Disconnect()
    {
        // Cleared for both modes. In private mode _Disconnect returns true, so the state becomes
        // STATE_UNCONNECTED.
        mbIsDeviceConnect = false;
        if(mType == TYPE_HID)
        {
            return super.Disconnect();
        }
        else if(TYPE_PRIVATE == mType)
        {
            synchronized (this) {
                if (_Disconnect()) {
                    mState = STATE_UNCONNECTED;
                    return true;
                } else {
                    mState = STATE_ERROR;
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    protected boolean _Disconnect()
    {
        if(mType == TYPE_HID) {
            return super._Disconnect();
        }
        else if(TYPE_PRIVATE == mType)
        {
            DisConnect();
            return true;
        }
        return false;
    }

    /**
     * Runs on the reader thread once the socket is open, so the manager's onConnect callback also
     * runs there. It also sets the static protocol marker ZENRALIA_PROTOCOL_NOW.
     */
    protected void ThisDeviceConnect()
    {
        ZenraliaInputBase.ZENRALIA_PROTOCOL_NOW = TYPE_PRIVATE;
        _initAxes();
        mState = STATE_CONNECTED;
        mbIsDeviceConnect = true;
        mManager.onConnect(this);
    }
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
       return super.dispatchGenericMotionEvent(event);
    }
    @Override
    public boolean dispatchGenericMotionEvent(int nAxis,float newValue,float oldValue,float range)
    {
        // Stops at the first translation that handles the change, but returns false in every case.
        for(AxisTranslation axisTranslation:mAxisTranslationList){
            if(true == axisTranslation.dispatchGenericMotionEvent(nAxis, newValue, oldValue, range,mManager, mUniqueName)) {
                break;
            }
        }
        return false;
    }
    /**
     * Used when teardown happens without an established connection; the manager drops the device
     * from its ready-to-connect list.
     */
    protected void ThisDeviceDisConnected()
    {
        mManager.RemoveFromReadyToConnectList(mUniqueName);
    }
    /**
     * Moves the 96 bits of bytes 2..13 into a fresh array: bit 7-j of data[i+2] goes to the byte
     * and bit given by jiami_data_tab[8*i+j]. Example: i=0, j=0 reads bit 7 of data[2] and, with
     * the present table, sets bit 7 of out[2]. Bytes 0, 14 and 15 are copied, and byte 1 stays 0.
     */
    public int[] check_sum(int[] data) {
        int [] datane = new int[16];

        // pro[i] becomes the single-bit mask 1<<i.
        int[] pro= new int[]{0,0,0,0,0,0,0,0};
        for (int i=0; i<8;i++) {
            pro[i] = 1<<(i);
        }

        for (int i = 0; i < 12; i++) {
            for (int j = 0; j < 8; j++) {
                int data0=jiami_data_tab[i*8+j][1];
                if((data[i + 2] & pro[7 - j])!=0) {
                    datane[jiami_data_tab[8 * i + j][0]]|= pro[data0];
                }
            }
        }
        datane[0]=data[0];
        datane[0]=data[0];
        datane[14]=data[14];
        datane[15]=data[15];
        return datane;
    }

    public void DisConnect()
    {
        _DisConnect();
    }

    /**
     * Synchronized because the reader thread, the watchdog timer and the public disconnect path
     * can all call it. Clearing isConnected first makes any later call take the else branch.
     */
    public synchronized void _DisConnect(){
        ZenraliaSDK.LogTrace("Zenralia3::_DisConnect>>>>>>>>>>>");
        if (isConnected){
            ZenraliaSDK.LogTrace("Zenralia3::_DisConnect begin!");
            isConnected = false;
            if (btSocket != null)
            {
                try
                {
                    // The empty write comes before the close. A failure in either is only logged,
                    // and the socket reference is still cleared.
                    writeEnd();
                    btSocket.close();
                    ZenraliaSDK.LogTrace("Zenralia3::_DisConnect success!");
                }
                catch(Exception e)
                {
                    ZenraliaSDK.LogError("Zenralia3::_DisConnect failed:" + e.toString());
                }
                btSocket = null;
            }
            ZenraliaSDK.LogTrace("Zenralia3::_DisConnect end!");
            // Only a connected teardown reports onDisconnectByDevice. A failed or pending attempt
            // instead removes the device from the ready list.
            mManager.onDisconnectByDevice(mUniqueName);
        } else {
            // a socket whose connect failed or is still pending is closed too
            try {
                if (btSocket != null) btSocket.close();
            } catch (Exception e) {
                ZenraliaSDK.LogError("Zenralia3::_DisConnect failed:" + e.toString());
            }
            ThisDeviceDisConnected();
        }
        // Stops the reader's watchdog and reconnect timers so no replay or timeout runs after
        // teardown; exceptions here are ignored.
        if(null != rThread)
        {
            try{
                if(null != rThread.reconnectTimer){
                    rThread.reconnectTimer.cancel();
                    rThread.reconnectTimer.purge();
                    rThread.reconnectTimer = null;
                }
                if(null!=rThread.timer){
                    rThread.timer.cancel();
                    rThread.timer.purge();
                    rThread.timer = null;
                    rThread = null;
                }
                rThread.join(3000);
            }
            catch (Exception e)
            {

            }
        }
        ZenraliaSDK.LogTrace("Zenralia3::_DisConnect<<<<<<<<<<<");
    }
    protected void writeEnd() {
       writeData(new byte[]{});
    }
    /**
     * Returns false when there is no socket or the write throws, and true otherwise, including for
     * a null array, which writes nothing.
     */
    protected boolean writeData(byte[] bData)
    {
        if(null!=btSocket)
        {
            try
            {
                OutputStream outputStream = btSocket.getOutputStream();
                if (null!=outputStream)
                {
                    if(null!=bData)
                    {
                        outputStream.write(bData);
                    }
                }
            }
            catch(Exception e)
            {
                ZenraliaSDK.LogError("Send data to Zenralia3 failed: " + e.toString());
                return false;
            }
            return true;
        }
        return false;
    }


}
