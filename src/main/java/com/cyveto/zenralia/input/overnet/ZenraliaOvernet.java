/*
 * Represents one over-network motion controller and turns its incoming data into input-manager
 * events. It has two feeds: 9-byte records from the UDP parser, which carry touch position and
 * state, and service events, which also carry key bits and motion. Each value is compared with
 * stored state, so the manager hears of a move, touch change or key edge only when something
 * differs. Motion from service events goes to ZenraliaSDK on every event.
 */
package com.cyveto.zenralia.input.overnet;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.base.AxisTranslation;
import com.cyveto.zenralia.input.base.AxisTranslationOriginal;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;
import com.cyveto.zenralia.input.controller.MjControllerEvent;

public class ZenraliaOvernet extends ZenraliaInputBase{
	static String TAG = ZenraliaOvernet.class.getSimpleName();
	public static String DeviceName = "zenralia-motion";
	/**
	 * Both feeds share this field: service events store their touched value here, while the byte
	 * feed stores 0 or 16.
	 */
	int _touchStatus = 0;
	int _toucheX = 0;
	int _toucheY = 0;
	float _ftoucheX = 0;
	float _ftoucheY = 0;

	public static final int DEVICE_OVERNET_A = 1;
    public static final int DEVICE_OVERNET_B = 2;
    public static final int UNKNOWN_DEVICE = -1;

    static final int EXSPECT_DATA_LEN = 9;
    static final byte EXSPECT_VER = 1;

    static final int VER_DATA_POS = 1;
    static final int TOUCH_X_DATA_POS = 3;
    static final int TOUCH_Y_DATA_POS = 4;
    /**
     * This is the bit mask 0x10 on record byte 0, and the byte feed treats the touchpad as pressed
     * when the bit is set.
     */
    static final int TOUCH_STATUS_DATA_BIT_POS = 16;
    static final int TOUCH_STATUS_VALUE = TOUCH_STATUS_DATA_BIT_POS;
    static final boolean TOUCH_STATUS_UP = false;
    static final boolean TOUCH_STATUS_DOWN = true;

    boolean _isClick = false;
    boolean _isHome = false;
    boolean _isApp = false;
    boolean _isVolumeUp = false;
    boolean _isVolumeDown = false;

	public ZenraliaOvernet()
	{
		super();
		mType = TYPE_PRIVATE;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event){return false;}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){return false;}
	@Override
	public boolean dispatchGenericMotionEvent(int axis, float x, float y, float z){
		if(mAxisTranslationList == null) return false;
		// stop at the first translation that handles the event
		for(AxisTranslation at : mAxisTranslationList)
		{
			if(at.dispatchGenericMotionEvent(axis, x, y, z, mManager, mUniqueName))
				break;
		}	
		return false;
	}
	/**
	 * For axes 0 and 1, each translation that does not use the axis adds it at 0.0 to the last
	 * translation, cast as AxisTranslationOriginal. Then every translation sets the original range
	 * of axis 0 with 1.0 and -1.0.
	 */
	protected void _initAxes() {
		if(mAxisTranslationList == null) return;
		AxisTranslationOriginal atOriginal = null;
		AxisTranslation at = mAxisTranslationList.get(mAxisTranslationList.size() - 1);
		if(at instanceof AxisTranslationOriginal)
		{
			atOriginal = (AxisTranslationOriginal)at;
		}

		for(int i = 0; i < 2; i++)
		{
			for(AxisTranslation atNew : mAxisTranslationList)
			{
				if(atNew.isUsedAxis(i)) continue;
				atOriginal.addAxisAndAxisValue(i, 0.0f);
			}
		}
		for(AxisTranslation atNew : mAxisTranslationList)
		{
			atNew.setOriginalRangeForAxis(0, 1.0f, -1.0f);
		}
	}

	protected boolean _Connect()
	{
		mbIsDeviceConnect = true;
		return true;
	}
	protected boolean _Disconnect()
	{
		mbIsDeviceConnect = false;
		return true;
	}
	public void onDeviceData(MjControllerEvent event){
		// A move is reported only when X or Y changes by more than 0.008. For example, X going
		// from 0.500 to 0.505 is ignored, but 0.500 to 0.510 is sent.
		if((Math.abs(event.getTouchpadX() - _ftoucheX) > 0.008) || (Math.abs(event.getTouchpadY() - _ftoucheY) > 0.008))
        {
			_ftoucheX = event.getTouchpadX();
			_ftoucheY = event.getTouchpadY();
        	mManager.onTouchPadPos(mUniqueName, _ftoucheX, _ftoucheY);	
        }
        
        if(_touchStatus != event.getTouched())
        {
        	// Reports up when the stored value was 1 and down for any other stored value, then
        	// stores the new one.
        	if(_touchStatus == 1)
        		mManager.onTouchPadStatusChange(mUniqueName, TOUCH_STATUS_UP);
			else
				mManager.onTouchPadStatusChange(mUniqueName, TOUCH_STATUS_DOWN);
			_touchStatus = event.getTouched();
        }
        

        // key state bits: 1 click, 2 home, 4 app, 8 volume down, 0x10 volume up
        boolean isClick = (event.getKeyState() & 1) != 0;
        boolean isHome = (event.getKeyState() & 2) != 0;
        boolean isApp = (event.getKeyState() & 4) != 0;
        boolean isVolumeUp = (event.getKeyState() & 0x10) != 0;
        boolean isVolumeDown = (event.getKeyState() & 8) != 0;
        // Each key fires only on an edge: a down when its bit turns on and an up when it turns
        // off. Click maps to BUTTON_A, home to BUTTON_X and app to BUTTON_B.
        if(_isClick != isClick)
        {
        	if(isClick)
                onKeyDown(mUniqueName, KeyEvent.KEYCODE_BUTTON_A);
            else
                onKeyUp(mUniqueName, KeyEvent.KEYCODE_BUTTON_A);
        	_isClick = isClick;
        }
        if(_isHome != isHome)
        {
            if(isHome)
                onKeyDown(mUniqueName, KeyEvent.KEYCODE_BUTTON_X);
            else
                onKeyUp(mUniqueName, KeyEvent.KEYCODE_BUTTON_X);
            _isHome = isHome;
        }
        if(_isApp != isApp)
        {
            if(isApp)
                onKeyDown(mUniqueName, KeyEvent.KEYCODE_BUTTON_B);
            else
                onKeyUp(mUniqueName, KeyEvent.KEYCODE_BUTTON_B);
            _isApp = isApp;
        }
        if(_isVolumeDown != isVolumeDown)
        {
            if(isVolumeDown)
                onKeyDown(mUniqueName, KeyEvent.KEYCODE_VOLUME_DOWN);
            else
                onKeyUp(mUniqueName, KeyEvent.KEYCODE_VOLUME_DOWN);
            _isVolumeDown = isVolumeDown;
        }
        if(_isVolumeUp != isVolumeUp)
        {
            if(isVolumeUp)
                onKeyDown(mUniqueName, KeyEvent.KEYCODE_VOLUME_UP);
            else
                onKeyUp(mUniqueName, KeyEvent.KEYCODE_VOLUME_UP);
            _isVolumeUp = isVolumeUp;
        }

        
        // Holds fourteen floats: the orientation quaternion with X and Y negated, then
        // acceleration, gyro and the recentered quaternion with the same sign flips.
        float[] data = new float[14];
        {
            data[0] = -event.getOrientationX();
            data[1] = -event.getOrientationY();
            data[2] = event.getOrientationZ();
            data[3] = event.getOrientationW();
            data[4] = event.getAccelX();
            data[5] = event.getAccelY();
            data[6] = event.getAccelZ();
            data[7] = event.getGyroX();
            data[8] = event.getGyroY();
            data[9] = event.getGyroZ();
            // recentered orientation
            data[10] = -event.getRecenteredOrienX();
            data[11] = -event.getRecenteredOrienY();
            data[12] = event.getRecenteredOrienZ();
            data[13] = event.getRecenteredOrienW();
        }
        // Integer division by 1,000,000,000 drops the remainder, so a timestamp of 2,500,000,000
        // is sent as 2.
        ZenraliaSDK.SendControllerDataV2(data,event.getTimestamp() / 1000000000 , false);
        
	}

	void onKeyDown(String uniqueName, int keyCode)
	{
		// Keys reach the manager only when ZenraliaSDK.IsUseUnityForSVR returns false; otherwise
		// the press is dropped here.
		if(! ZenraliaSDK.IsUseUnityForSVR())
			mManager.onKeyDown(uniqueName, keyCode);
	}

	void onKeyUp(String uniqueName, int keyCode)
	{
		if(! ZenraliaSDK.IsUseUnityForSVR())
			mManager.onKeyUp(uniqueName, keyCode);
	}

	public void onDeviceData(byte[] data){
		// Ignores records shorter than 9 bytes or whose byte 1 is not 1. Byte 1 comes from packet
		// offset 6 for controller A and offset 102 for B.
		if(data.length < EXSPECT_DATA_LEN) return;
		if(data[VER_DATA_POS] != EXSPECT_VER) return;
        int toucheX = data[TOUCH_X_DATA_POS] & 0x000000FF;
        int toucheY = data[TOUCH_Y_DATA_POS] & 0x000000FF;
        int touchStatus = data[0] & TOUCH_STATUS_VALUE;
        
        if(touchStatus == TOUCH_STATUS_VALUE)
        {
        	// A move is sent only while the pad is touched and when X or Y differs by more than 2
        	// from the last sent value. Each coordinate is divided by 255, so a raw 102 becomes
        	// 0.4.
        	if((Math.abs(toucheX - _toucheX) > 2) || (Math.abs(toucheY - _toucheY) > 2))
        	{
        		float ftoucheX = toucheX / 255.0f;
        		float ftoucheY = toucheY / 255.0f;
        		mManager.onTouchPadPos(mUniqueName, ftoucheX, ftoucheY);	
        		_toucheX = toucheX;
        		_toucheY = toucheY;
        	}
        }
        
        if(touchStatus != _touchStatus)
        {
        	// Reports up when the touch bit is now clear and down when it is set, and the stored
        	// status updates below in either case.
        	if(touchStatus != TOUCH_STATUS_VALUE)
        		mManager.onTouchPadStatusChange(mUniqueName, TOUCH_STATUS_UP);
        	else
        		mManager.onTouchPadStatusChange(mUniqueName, TOUCH_STATUS_DOWN);
        }
        _touchStatus = touchStatus;

	}
}
