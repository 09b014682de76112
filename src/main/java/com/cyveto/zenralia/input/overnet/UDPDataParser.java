/*
 * Validates controller packets received over UDP and splits each into two 9-byte records, one for
 * controller A and one for B. parse checks the length, the "MJ" head, the version byte and a
 * strictly increasing timestamp. It then forwards the whole packet to ZenraliaSDK before building
 * the records. Each record keeps the controller's status byte first, and bit 0 of that byte drives
 * the connect and disconnect callbacks, which fire only on change.
 */
package com.cyveto.zenralia.input.overnet;

import android.util.Log;

import com.cyveto.zenralia.ZenraliaSDK;

public class UDPDataParser {
	char[] _head = {'M', 'J'};
    static final byte TARGET_VER = 1;
	/**
	 * The record size is one status byte followed by eight data bytes copied from the packet.
	 */
	static final int DATA_LEN = 9;
	static final int VER_POS = 2; 
	static final int JOYSTATICKSTATUS_A_POS = 4;
	static final int JOYSTATICK_A_DATA_POS = 6;
    static final int JOYSTATICKSTATUS_B_POS = 5;
    static final int JOYSTATICK_B_DATA_POS = 102;
    static final int JOYSTATICK_B_TIME_POS = 102;
    static final int TIMESTAMP_POS = 54;
    public interface IDeviceStatus
    {
    	void onDeviceAConnectStatusChange(boolean btrue);
    	void onDeviceBConnectStatusChange(boolean btrue);
        void onDevcieAData(byte[] data);
        void onDeviceBData(byte[] data);
    }
    IDeviceStatus _IDeviceStatus = null;
    public UDPDataParser(IDeviceStatus IDeviceStatus){
        _IDeviceStatus = IDeviceStatus;
    }
    /**
     * Both start at 0, so the first packet with bit 0 set reports a connect, while one with bit 0
     * clear reports nothing.
     */
    int _joystickAConnectStatus = 0;
    int _joystickBConnectStatus = 0;

	void parseAData(byte[] Data)
	{
		byte[] datWithOutVer = new byte[DATA_LEN];
        datWithOutVer[0] = Data[JOYSTATICKSTATUS_A_POS];
        if((datWithOutVer[0] & 0x01) != _joystickAConnectStatus)
        {
            _joystickAConnectStatus = (datWithOutVer[0] & 0x01);
            if(_IDeviceStatus != null)
                _IDeviceStatus.onDeviceAConnectStatusChange(_joystickAConnectStatus == 1);
	    }
	    // Fills record bytes 1 to 8 from packet offsets 6 to 13. The whole status byte stays at
	    // index 0, so its other bits, such as 0x10, also reach the device.
	    System.arraycopy(Data, JOYSTATICK_A_DATA_POS, datWithOutVer, 1, DATA_LEN - 1);
        if(_IDeviceStatus != null)
            _IDeviceStatus.onDevcieAData(datWithOutVer);
	}

	void parseBData(byte[] Data)
	{
		byte[] datWithOutVer = new byte[DATA_LEN];
        datWithOutVer[0] = Data[JOYSTATICKSTATUS_B_POS];
        if((datWithOutVer[0] & 0x01) != _joystickBConnectStatus)
        {
            _joystickBConnectStatus = (datWithOutVer[0] & 0x01);
            if(_IDeviceStatus != null)
                _IDeviceStatus.onDeviceBConnectStatusChange(_joystickBConnectStatus == 1);
	    }
	    // Copies packet offsets 102 to 109, the last bytes that the length check in parse
	    // guarantees.
	    System.arraycopy(Data, JOYSTATICK_B_DATA_POS, datWithOutVer, 1, DATA_LEN - 1);
        if(_IDeviceStatus != null)
            _IDeviceStatus.onDeviceBData(datWithOutVer);
	}

    /**
     * A packet needs at least 102 + 9 - 1 = 110 bytes. The checks run left to right with checkTime
     * last, so only packets that pass the head and version checks advance the stored timestamp.
     */
    void parse(byte[] Data)
    {

        // a packet too short to hold controller B's data is dropped
        if(Data.length >= JOYSTATICK_B_DATA_POS + DATA_LEN - 1 && checkHead(Data) && checkVer(Data) == true && checkTime(Data) == true)
        {
            //H5 接收数据
           ZenraliaSDK.SendControllerData(Data,Data.length);
            //解析数据 处理数据
            parseAData(Data);
            parseBData(Data);
        }
    }

    private long _lastTimestamp = 0;
    private void getUsedTime(byte[] data) {
        long curTime = 0;

        int count = 0;
        int shiftPos = 0;
        for(int i = 102; i < 102 + 8; i++)
        {
            curTime |= ((((long)(data[i])) & 0x0FF) << (shiftPos * 8));
            shiftPos++;
        }

        curTime = System.nanoTime() - curTime;
        if(curTime > 1000000)
        {
            Log.i("UsedTime", "UsedTime = " + curTime + "  count = " + count);
        }

    }

    private boolean checkVer(byte[] data)
    {
        byte ver = data[VER_POS];
        if(TARGET_VER == ver) return true;
        return false;
    }

    private boolean checkHead(byte[] data)
    {
        // Each char is compared with the byte's numeric value, so bytes 0 and 1 must be 77 and 74.
        for(int i = 0; i < _head.length; i++)
        {
            if(_head[i] != data[i])
            {
                return false;
            }
        }
        return true;
    }

    // little-endian 32-bit timestamp at TIMESTAMP_POS; accepts only newer packets
    private boolean checkTime(byte[] data)
    {
        long curTime = 0;
        long tmpValue = 0;
        long mask = 0x0FFFFFFFF;
        tmpValue = (data[TIMESTAMP_POS] & 0x00FF) & mask; mask = 0xFFFFFF00;
        curTime |= tmpValue;
        tmpValue = ((data[TIMESTAMP_POS + 1] & 0x00FF) << 8) & mask; mask = 0xFFFF00FF;
        curTime |= tmpValue;
        tmpValue = ((data[TIMESTAMP_POS + 2] & 0x00FF) << 16) & mask; mask = 0xFF00FFFF;
        curTime |= tmpValue;
        tmpValue = ((long)(data[TIMESTAMP_POS + 3] & 0x00FF) << 24) & mask;
        curTime |= tmpValue;

        boolean bNewData = false;
        // For example, with 500 stored, a packet stamped 500 or lower is rejected, while 501 is
        // accepted and becomes the new mark.
        if(curTime > _lastTimestamp)
        {
            bNewData = true;
        }
        if(bNewData) _lastTimestamp = curTime;
        return bNewData;
    }
}
