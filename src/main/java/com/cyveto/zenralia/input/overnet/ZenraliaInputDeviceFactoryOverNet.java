/*
 * Builds and tracks the over-network controller devices, which are fed by two sources at once. One
 * is a UDP client whose packets pass through UDPDataParser, and the other is a bound controller
 * service whose events pass through ServiceDataParser. Connect callbacks create a new
 * ZenraliaOvernet and hand it to the input manager, and disconnects remove it by name. Data
 * callbacks look the device up by name and pass the data on. Each name is the base device name
 * plus a suffix: _A or _B for UDP, and the controller index or id for the service.
 */
package com.cyveto.zenralia.input.overnet;

import android.app.Activity;
import android.util.Log;

import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceFactory;
import com.cyveto.zenralia.input.controller.MjControllerEvent;

public class ZenraliaInputDeviceFactoryOverNet extends ZenraliaInputDeviceFactory implements DataClient.IDataClient , UDPDataParser.IDeviceStatus, ServiceDataParser.IDeviceStatus{
	private final String CONNECTION = "overnet";

	private ZenraliaInputManagerBaseClass mManager = null;
	private static ZenraliaInputDeviceFactoryOverNet mFactory = null;	
	private static final String TAG = ZenraliaInputDeviceFactoryOverNet.class.getSimpleName();
	private DataClient _dataclient = null;
	private DataClient _dataclientService = null;
	private UDPDataParser _udpDataParser = null;
	private ServiceDataParser _serviceDataParser = null;
	private ZenraliaInputDeviceFactoryOverNet()
	{
		super();
		mFactory = this;
		mConnection = CONNECTION;
	}

	/**
	 * Keeps one shared instance but re-reads the current manager on every call, so the manager
	 * used is whichever was current at the last call.
	 */
	public static ZenraliaInputDeviceFactoryOverNet getZenraliaBluetoothFactory()
	{
		if(mFactory == null)
		{
			mFactory = new ZenraliaInputDeviceFactoryOverNet();
		}
		mFactory.mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
		return mFactory;
	}

	@Override
	public void StartScan(Activity activity) {
		// The parsers are created before the clients start, since the clients may call back as
		// soon as they are running.
		_udpDataParser = new UDPDataParser(this);
		_serviceDataParser = new ServiceDataParser(this);
		_dataclientService = new ServiceClient();
		_dataclientService.startClient(this, activity);
		_dataclient = new UDPClient();
		_dataclient.startClient(this);
	}

	@Override
	public void StopScan(Activity activity) {
		// Assumes StartScan ran first, because both clients are created only there.
		_dataclient.stopClient();
		_dataclientService.stopClient();
	}

	@Override
	public void Scan() {
	}

	@Override
	public void ReconnectSpp(Activity activity) {
	}

	@Override
    public void onData(byte[] data)
    {
    	_udpDataParser.parse(data);
    }
    @Override
    public void onControllerStateChanged(int controller_idx, int state) 
    {
        Log.i(TAG, "onControllerStateChanged: ctrl id："+controller_idx+"  state:"+state);
        // 2001: controller connected, 2000: controller disconnected
        if(state == 2001)
            ConnectStatusChange(true, ZenraliaOvernet.DeviceName + "_" + controller_idx);
        if(state == 2000)
            ConnectStatusChange(false, ZenraliaOvernet.DeviceName + "_" + controller_idx);
    }
    
    @Override
    public void onControllerEventPacket(MjControllerEvent event) 
    {
        _serviceDataParser.parse(event);
    }

    @Override
    public void onDeviceAConnectStatusChange(boolean bConnect) {
    	ConnectStatusChange(bConnect, ZenraliaOvernet.DeviceName + "_A");
    }

    @Override
    public void onDeviceBConnectStatusChange(boolean bConnect) {
    	ConnectStatusChange(bConnect, ZenraliaOvernet.DeviceName + "_B");
    }

    @Override
    public void onDevcieAData(byte[] data) {
    	onDevcieData(data, ZenraliaOvernet.DeviceName + "_A");
    }

    @Override
    public void onDeviceBData(byte[] data) {
    	onDevcieData(data, ZenraliaOvernet.DeviceName + "_B");
    }
    /**
     * Data for a name the manager has no device for, such as data arriving before its connect
     * callback, is dropped.
     */
    protected void onDevcieData(byte[] data, String deviceName) {
		ZenraliaInputBase device = mManager.getZenraliaInputDevice(deviceName);
		if(device != null)
			device.onDeviceData(data);
    }

	protected void ConnectStatusChange(boolean bConnect, String deviceName)
	{
		if(true == bConnect)
		{
			// Every connect builds a fresh device object, and Init receives the shared base name,
			// the suffixed unique name and the "overnet" connection.
			ZenraliaInputBase nDevice =  new ZenraliaOvernet();
			nDevice.Init(ZenraliaOvernet.DeviceName, deviceName, CONNECTION, null);
			mManager.onConnect(nDevice);
		}
		else
		{
			mManager.onDisconnect(deviceName);
		}
		
	}

	@Override
	public void onDevcieData(MjControllerEvent event) {
		String deviceName = ZenraliaOvernet.DeviceName + "_" + event.getControllerId();
		ZenraliaInputBase device = mManager.getZenraliaInputDevice(deviceName);
		if(device != null)
			device.onDeviceData(event);
	}
}
