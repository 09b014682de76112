/*
 * Finds bonded classic Bluetooth controllers, hands them to the current slave input manager as
 * connected input objects, and removes them when their link drops. StartScan registers a broadcast
 * receiver and sets isScanning. Scan then starts one FindJoyStickTask timer per bonded device, and
 * the receiver starts more tasks on bond, link-connect and link-disconnect events. Each task calls
 * CreateDevice or RemoveDevice on its own timer thread until it gets a final result, runs out of
 * tries, or finds isScanning cleared by StopScan. Adapter on/off changes reach the manager through
 * setBluetoothState, and only when the value changes.
 */
package com.cyveto.zenralia.input.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.InputDevice;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;
import com.cyveto.zenralia.input.base.DeviceType;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;
import com.cyveto.zenralia.input.base.ZenraliaInputConfig;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceFactory;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceHelper;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ZenraliaBluetoothFactory extends ZenraliaInputDeviceFactory  {

    private Activity mActivity;
    /**
     * Created lazily by getZenraliaBluetoothFactory; the private constructor also stores itself
     * here.
     */
    private static ZenraliaBluetoothFactory mFactory = null;

    /**
     * Result codes of the CreateDevice overloads. FindJoyStickTask keeps retrying only on
     * CREATE_PLEASE_RETRY and stops on the other two.
     */
    protected static final int CREATE_OK = 0;
    //创建失败，放弃
    protected static final int CREATE_FAILED = 1;
    //创建失败，可以重试
    protected static final int CREATE_PLEASE_RETRY = 2;


    /**
     * Creates the single instance on first call. The manager is bound once in the constructor, so
     * later calls keep the manager that was current at first creation.
     */
    public static  ZenraliaBluetoothFactory getZenraliaBluetoothFactory() {
        if(mFactory == null){
            mFactory = new ZenraliaBluetoothFactory();
        }
        return mFactory;
    }

    private ZenraliaInputManagerBaseClass mManager = null;

    private final String CONNECTION = "bluetooth";


    private ZenraliaBluetoothFactory() {
        mFactory = this;
        mConnection = CONNECTION;
        // Every connect, disconnect and adapter-state notification from this factory goes to this
        // manager.
        mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
    }
    /**
     * Read when the object is built and may be null; Scan fetches it again in that case.
     */
    private BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

    @Override
    public void StartScan(Activity activity) {
        // kept only when the receiver is registered here, so StopScan unregisters from that one
        if (!isRegisterJoyStickReceiver) mActivity = activity;
        // Registering twice is prevented inside RegisterJoyStickReceiver, so repeated StartScan
        // calls add no second receiver.
        RegisterJoyStickReceiver(activity);
        // Scan, the receiver-started tasks and running FindJoyStickTasks all do nothing until this
        // is true.
        isScanning = true;
    }

    /**
     * Starts at STATE_OFF, so the first STATE_ON report notifies the manager, while a first OFF
     * report does not.
     */
    int mBluetoothState = BluetoothAdapter.STATE_OFF;
    /**
     * Synchronized because the receiver on the main thread and Scan, wherever it is called from,
     * both update the state.
     */
    synchronized void setBluetoothState(int state){
        if(state != mBluetoothState){
            mBluetoothState = state;
            mManager.onBluetoothAdapterStateChanged(mBluetoothState);
        }
    }

    boolean isScanning = false;

    @Override
    public void Scan() {

        if(isScanning == false){
            return;
        }

        if (mAdapter != null) {
            if(!mAdapter.isEnabled())//蓝牙开关不可用
            {
                setBluetoothState(BluetoothAdapter.STATE_OFF);
            }
            else {
                setBluetoothState(BluetoothAdapter.STATE_ON);
                // Each bonded device gets its own Timer. Device i first runs after i*500 ms and
                // then every 1000 ms, so with three devices the third starts at 1000 ms, which
                // spreads the CreateDevice calls out.
                Set<BluetoothDevice> deviceSet = mAdapter.getBondedDevices();
                int i = 0;
                for (BluetoothDevice device : deviceSet) {
                    if (deviceSet == null) continue;
                    Timer tmr = new Timer();
                    tmr.schedule(new FindJoyStickTask(tmr, device, true), i * 500, 1000);
                    i++;
                }
            }
        } else {
            // With no adapter, the call only fetches it again and returns; the next Scan call uses
            // it.
            mAdapter = BluetoothAdapter.getDefaultAdapter();
            return;
        }

    }

    @Override
    public void StopScan(Activity activity) {
        ZenraliaSDK.LogTrace("ZenraliaBluetoothFactory::StopScan>>>>>>>>>>>");
        // Pending FindJoyStickTasks see this on their next run, do nothing and cancel their
        // timers.
        isScanning = false;
        if (isRegisterJoyStickReceiver) {
            // Unregisters from the activity stored when the receiver was registered, not from the
            // one passed in.
            UnregisterJoyStickReceiver(mActivity);
            isRegisterJoyStickReceiver = false;
        }
        ZenraliaSDK.LogTrace("ZenraliaBluetoothFactory::StopScan<<<<<<<<<<<<");
    }

    boolean isRegisterJoyStickReceiver = false;
    private void RegisterJoyStickReceiver(Activity ma) {

        if (!isRegisterJoyStickReceiver) {
            // These action strings are the values of the BluetoothAdapter and BluetoothDevice
            // constants matched in the receiver's switch.
            IntentFilter BTIntent = new IntentFilter();
            BTIntent.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            BTIntent.addAction("android.bluetooth.device.action.CLASS_CHANGED");
            BTIntent.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            BTIntent.addAction("android.bluetooth.device.action.ACL_CONNECTED");
            BTIntent.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            BTIntent.addAction("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");

            ma.registerReceiver(this.receiver, BTIntent);
            isRegisterJoyStickReceiver = true;
        }
    }

    private void UnregisterJoyStickReceiver(Activity ma) {
        ZenraliaSDK.LogTrace("ZenraliaBluetoothFactory::UnregisterJoyStickReceiver>>>>>>>>>>>");
        if (isRegisterJoyStickReceiver) {
            try {
                // unregisterReceiver throws if the receiver is not registered with this context;
                // the exception is only logged.
                ma.unregisterReceiver(this.receiver);
                isRegisterJoyStickReceiver = false;
            } catch (Exception e) {
                ZenraliaSDK.LogTrace("ZenraliaBluetoothFactory::UnregisterJoyStickReceiver:" + e.getMessage());
            }
        }
        ZenraliaSDK.LogTrace("ZenraliaBluetoothFactory::UnregisterJoyStickReceiver<<<<<<<<<<<");
    }

    /**
     * Runs on the main thread and never creates or removes devices itself; it only schedules
     * FindJoyStickTask timers, so the slow work runs on timer threads.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            switch(action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // Falls back to STATE_OFF when the intent carries no state extra.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                    ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - BluetoothAdapter: " + action  + " - new state" + state);
                    setBluetoothState(state);
                     break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // The bond state is read from the device object, not from the intent's
                    // bond-state extra.
                    int bondState = device.getBondState();
                    ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - BOND_STATE_CHANGED: " + device.getName() + device.getAddress() + " : " + bondState);

                    switch(bondState) {
                        case BluetoothDevice.BOND_BONDED:{
                            Timer findPairedListTimer = new Timer();
                            // A newly bonded device is tried first after 500 ms, then every
                            // second.
                            findPairedListTimer.schedule(new FindJoyStickTask(findPairedListTimer, device, true), 500, 1000);
                        }
                            break;
                        case BluetoothDevice.BOND_BONDING:
                            break;
                        case BluetoothDevice.BOND_NONE:
                            break;
                    }
                    break;
                }
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int bondState = device.getBondState();
                    ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - ACTION_ACL_CONNECTED: " + device.getName() + device.getAddress() + " : " + bondState);
                    if(bondState == BluetoothDevice.BOND_BONDED){
                        Timer findPairedListTimer = new Timer();
                        // On a link connect, the first try waits 1000 ms and later tries come
                        // every 3000 ms, which gives the HID input device time to appear before
                        // the device is treated as missing.
                        findPairedListTimer.schedule(new FindJoyStickTask(findPairedListTimer, device, true), 1000, 3000);
                    }
                    break;
                }
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:{
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int bondState = device.getBondState();
                    ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - ACTION_ACL_DISCONNECTED: " + device.getName() + device.getAddress() + " : " + bondState);
                    // BOND_BONDING falls through with no action; the other two states start a
                    // removal task at once.
                    switch(bondState) {
                        case BluetoothDevice.BOND_NONE:
                        case BluetoothDevice.BOND_BONDED:
                            ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - RemoveDevice: " + device.getName() + device.getAddress());
                            Timer findPairedListTimer = new Timer();
                            findPairedListTimer.schedule(new FindJoyStickTask(findPairedListTimer, device, false), 0, 1000);
                            break;

                    }
                    break;

                }
                case BluetoothDevice.ACTION_CLASS_CHANGED:
                    break;

            }
        }
    };


    /**
     * Creates a private-protocol device unless its unique name is already connected or already
     * queued, and then returns CREATE_OK. ZENRALIA3 and ZENRALIA4 types only go into the manager's
     * ready-to-connect queue and return CREATE_OK. Other types connect at once and return
     * CREATE_OK or CREATE_FAILED depending on onConnect.
     */
    protected int CreateDevice(BluetoothDevice device, ZenraliaInputBase mojInputBase){

        String uniqueName = ZenraliaInputDeviceHelper.getUniqueName(device);
        if(!IsConnected(uniqueName) && !mManager.IsReadyToConnect(uniqueName)){
            mojInputBase.setType(ZenraliaInputBase.TYPE_PRIVATE);
            mojInputBase.Init(device.getName(), uniqueName,mConnection,device);
            if(mojInputBase.mDeviceType == DeviceType.DEVICE_TYPE_ZENRALIA3 || mojInputBase.mDeviceType == DeviceType.DEVICE_TYPE_ZENRALIA4){
                mManager.ReadyToConnect(mojInputBase);
            } else if(mManager.onConnect(mojInputBase))
                return CREATE_OK;
            else
                return CREATE_FAILED;
        }
        return CREATE_OK;
    }

    /**
     * Same flow for an Android InputDevice, typed as HID. It connects at once and skips the ready
     * queue.
     */
    protected int CreateDevice(InputDevice inputDevice, ZenraliaInputBase mojInputBase){

        String uniqueName = ZenraliaInputDeviceHelper.getUniqueName(inputDevice);
        if(!IsConnected(uniqueName)){
            mojInputBase.setType(ZenraliaInputBase.TYPE_HID);
            mojInputBase.Init(inputDevice.getName(), uniqueName,mConnection,inputDevice);
            if(mManager.onConnect(mojInputBase))
                return CREATE_OK;
            else
                return CREATE_FAILED;
        }
        return CREATE_OK;
    }
    /**
     * Serializes the whole device-creation path, because several timer threads can run
     * CreateDevice at the same time for the same or different devices.
     */
    final Object objSyncCreateDevice = new Object();

    /**
     * nTryCreate is the calling task's remaining tries, counting down from 7. Only bonded devices
     * are created, either through the object GetDevice returns for the name or, with
     * bEnableAllHidDevice set and no such object, through the generic HID loop.
     */
    protected int CreateDevice(BluetoothDevice device, int nTryCreate){
        synchronized (objSyncCreateDevice) {

        String name = device.getName();
        // A null name returns CREATE_FAILED, so the task stops instead of retrying.
        if(name == null ) return CREATE_FAILED;
        // A device already waiting in the ready-to-connect queue is done, unless it is named
        // "Zenralia".
        if(name.compareToIgnoreCase("Zenralia") !=0 && true == mManager.isInReadyToConnectList(ZenraliaInputDeviceHelper.getUniqueName(device))) {
            return CREATE_OK;
        }
        ZenraliaInputBase mojInputBase = GetDevice(name);
        ZenraliaSDK.LogTrace("CreateDevice::BluetoothDevice>>>>>>>>>>>" + name);
        if(mojInputBase != null && device.getBondState() == BluetoothDevice.BOND_BONDED){
            if(mojInputBase.getType() == ZenraliaInputBase.TYPE_PRIVATE){
                //---------------------------------------------------
                // This is a Private Bluetooth device
                //---------------------------------------------------
                return CreateDevice(device, mojInputBase);
            }else {
                // Input devices whose name matches the Bluetooth device name; an empty list means
                // no HID input node exists yet.
                List<InputDevice> allInputDevices =  ZenraliaInputDeviceHelper.getInputDeviceList(name);

                if(allInputDevices.size()>0){
                    //---------------------------------------------------
                    // This is a Bluetooth HID JOY_STICK device
                    //---------------------------------------------------

                    if((mojInputBase.mDeviceType == DeviceType.DEVICE_TYPE_ZENRALIA3 || mojInputBase.mDeviceType == DeviceType.DEVICE_TYPE_ZENRALIA4) && ZenraliaInputBase.ZENRALIA_PROTOCOL_NOW == ZenraliaInputBase.TYPE_PRIVATE){
                        // Once ZENRALIA_PROTOCOL_NOW is TYPE_PRIVATE, ZENRALIA3 and ZENRALIA4 go
                        // through the private path even though a HID input device exists.
                        ZenraliaSDK.LogTrace("CreateDevice::ZenraliaInputBase.ZENRALIA_PROTOCOL_NOW == ZenraliaInputBase.TYPE_PRIVATE>>>>>>>>>>>" + name);

                        return CreateDevice(device, mojInputBase);

                    }else{
                        // Becomes CREATE_OK if any matching input device is already connected or
                        // is created now. For example, with two input devices where the first
                        // fails and the second connects, the result is CREATE_OK.
                        int ret = CREATE_PLEASE_RETRY;
                        for (InputDevice inputDevice : allInputDevices) {
                            String my_uniqueName = ZenraliaInputDeviceHelper.getUniqueName(inputDevice);
                            ZenraliaSDK.LogTrace("CreateDevice::>>>>>>>>>>> for (InputDevice inputDevice : inputDeviceList)"+my_uniqueName );

                            if (!mManager.IsConnected(my_uniqueName)) {
                                int result = CreateDevice(inputDevice, mojInputBase);
                                if (result !=CREATE_OK)
                                    continue;
                                ZenraliaSDK.LogTrace("CreateDevice::"+ my_uniqueName + "Create OK!");

                            }
                            ret = CREATE_OK;
                        }
                        return ret;
                    }

                }else{
                    // With tries counting down 7, 6, 5, 4, 3, 2, 1, a TYPE_HID_FIRST device falls
                    // back to the private path only on tries 2 and 1, after five tries found no
                    // HID input device.
                    if(mojInputBase.getType() == ZenraliaInputBase.TYPE_HID_FIRST && nTryCreate < 3)
                        return CreateDevice(device, mojInputBase);
                    else if(mojInputBase.getType() == ZenraliaInputBase.TYPE_HID && allInputDevices.size()== 0 && (mojInputBase.mDeviceType == DeviceType.DEVICE_TYPE_ZENRALIA2 || mojInputBase.mDeviceType == DeviceType.DEVICE_TYPE_HID_SPECIAL)){
                        // Sets the shared static protocol switch, so later ZENRALIA3 and ZENRALIA4
                        // creations take the private branch above.
                        ZenraliaInputBase.ZENRALIA_PROTOCOL_NOW = ZenraliaInputBase.TYPE_PRIVATE;
                        // Fall back to the generic HID input device exposed by the Bluetooth stack
                        String list[] = {"MTK BT HID", "Broadcom Bluetooth HID"};
                        // Uses only a handle name that matches exactly one input device. If that
                        // device is free, it connects. If another device type holds it, that
                        // device is disconnected and this one replaces it. If a ZENRALIA2 already
                        // holds it, the search stops and the call returns CREATE_PLEASE_RETRY.
                        for(String handleName : list){
                            allInputDevices =  ZenraliaInputDeviceHelper.getInputDeviceList(handleName);
                            if(allInputDevices.size() == 1) {
                                String handleUniqueName = ZenraliaInputDeviceHelper.getUniqueName(allInputDevices.get(0));
                                if(!mManager.IsConnected(handleUniqueName))
                                    return CreateDevice(allInputDevices.get(0), mojInputBase);
                                else if(DeviceType.DEVICE_TYPE_ZENRALIA2 != mManager.getDeviceType(handleUniqueName) ){
                                    mManager.onDisconnect(handleUniqueName);
                                    return CreateDevice(allInputDevices.get(0), mojInputBase);
                                }
                                break;
                            }
                        }

                    }
                }

            }

        }else if(mojInputBase == null && device.getBondState() == BluetoothDevice.BOND_BONDED && ZenraliaInputConfig.getZenraliaInputConfig().bEnableAllHidDevice){
            // Generic HID mode: every input device except names containing "Zenralia". Each
            // input device gets its own ZenraliaBluetoothHID instance.
            List<InputDevice> allInputDevices =  ZenraliaInputDeviceHelper.getAllInputDeviceList();

            // Same rule as above: CREATE_OK if at least one eligible input device is connected or
            // created, otherwise a retry.
            int ret = CREATE_PLEASE_RETRY;
            if (allInputDevices.size() > 0) {
                //---------------------------------------------------
                // This is a Bluetooth HID JOY_STICK device
                //---------------------------------------------------
                for (InputDevice inputDevice : allInputDevices) {
                    String hiduniqueName = ZenraliaInputDeviceHelper.getUniqueName(inputDevice);
                    if(hiduniqueName.contains("Zenralia"))
                        continue;
                    if (!mManager.IsConnected(hiduniqueName)) {
                        int result = CreateDevice(inputDevice, new ZenraliaBluetoothHID());
                        if (result !=CREATE_OK)
                            continue;
                    }
                    ret = CREATE_OK;
                }
            }
            return ret;
        }

        // Reached for unbonded devices, unknown names with generic HID off, and branches that
        // found nothing to connect.
        return CREATE_PLEASE_RETRY;
        }
    }


    /**
     * Drops the device from the ready-to-connect queue first, so a queued private device that
     * never connected is also cleared, and then disconnects it if it is connected.
     */
    protected void RemoveDevice(BluetoothDevice info) {
        String uniqueName = ZenraliaInputDeviceHelper.getUniqueName(info);
        mManager.onDisconnectReadToConnect(uniqueName);

        if(mManager.IsConnected(uniqueName)){
            mManager.onDisconnect(uniqueName);
            return;
        } else
            return;
    }

    /**
     * Each instance owns the Timer that runs it and cancels that Timer when done, so a device's
     * timer thread ends after its final attempt.
     */
    public class FindJoyStickTask extends TimerTask
    {
        private BluetoothDevice mDevice = null;
        private Timer mTimer = null;
        private boolean mIsAdd = true;
        /**
         * Up to 7 create attempts. At a 1000 ms period that spans about 6 seconds after the first
         * run, and about 18 seconds at the 3000 ms link-connect period.
         */
        private int mTries = 7;

        public FindJoyStickTask(Timer timer, BluetoothDevice device, boolean isAdd) {
            mTimer = timer;
            mDevice = device;
            mIsAdd = isAdd;
        }

        public void run()
        {

            try {
                int nNextAction = 0;

                // When scanning has stopped, no creation or removal is done; the task only ends.
                if(!isScanning){
                    mTries = 0;

                }else if(mIsAdd){
                    ZenraliaSDK.LogTrace("FindJoyStickTask::run>>>>>>>>>>>" + mTries );
                    // mTries is also passed as nTryCreate, which is what lets CreateDevice choose
                    // its late-attempt fallback.
                    nNextAction = CreateDevice(mDevice, mTries);
                    if(nNextAction ==  CREATE_PLEASE_RETRY){
                        ZenraliaSDK.LogTrace("FindJoyStickTask::run CREATE_PLEASE_RETRY" );
                        mTries --;
                    }else{
                        mTries = 0;
                    }
                    ZenraliaSDK.LogTrace("FindJoyStickTask::run>>>>>>>>>>>" );

                }else{
                    // A removal runs only once; there is no retry.
                    RemoveDevice(mDevice);
                    mTries = 0;
                }

            } catch (Exception e) {
                // Any exception from creation or removal ends the task, so a faulty device does
                // not keep a timer running.
                ZenraliaSDK.LogError(e.toString());
                mTries = 0;
            }
            // Canceling the timer from inside its own task stops further runs; clearing the fields
            // releases the device reference.
            if(mTries==0){
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
                mDevice = null;
            }

        }
    }



    @Override
    public void ReconnectSpp(Activity activity) {

    }
}
