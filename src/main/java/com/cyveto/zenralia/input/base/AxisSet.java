/*
 * Holds one configured axis set: the source X, Y and Z axis codes plus the key codes for each
 * d-pad direction and for the centre.
 */
package com.cyveto.zenralia.input.base;

public class AxisSet extends AxisBase{
	
	static final int NOT_USE_JOYSTICK_TO_GAMEPAD = 0;
	static final int NOT_USEDPAD_CENTER = 0;
	/**
	 * USEDPAD_CENTER is the value AxisTranslationGamepad looks for in mIS_USE_DPAD_CENTER before
	 * it fires the centre key.
	 */
	static final int USEDPAD_CENTER = 1;
	
	// variables
	public String mAxisSetName;
	
	public int mAxisValueMin;
	public int mAxisValueMax;
	public int mIsJoystickToGamepad;
	
	public int mDPAD_UP;
	public int mDPAD_DOWN;
	
	public int mDPAD_LEFT;
	public int mDPAD_RIGHT;

	public int mDPAD_RIGHT_UP;
	public int mDPAD_RIGHT_DOWN;

	public int mDPAD_LEFT_UP;
	public int mDPAD_LEFT_DOWN;
	
	public int mIS_USE_DPAD_CENTER;
	public int mDPAD_CENTER_DesCode;
	
	public int mAxisXSrcCode;
	public int mAxisYSrcCode;
	public int mAxisZSrcCode;
	
	// functions
	public AxisSet(){
		// Tags the set as AXIS_TYPE_AXISSET and marks every code unset, so directions the config
		// never fills stay -1, with joystick-to-gamepad and the centre key both off.
		AXIS_TYPE = AXIS_TYPE_AXISSET;
		
		mIsJoystickToGamepad = NOT_USE_JOYSTICK_TO_GAMEPAD;
		
		mDPAD_UP = KEY_CODE_UNKNOWN;
		mDPAD_DOWN = KEY_CODE_UNKNOWN;
		
		mDPAD_LEFT = KEY_CODE_UNKNOWN;
		mDPAD_RIGHT = KEY_CODE_UNKNOWN;

		mDPAD_RIGHT_UP = KEY_CODE_UNKNOWN;
		mDPAD_RIGHT_DOWN = KEY_CODE_UNKNOWN;

		mDPAD_LEFT_UP = KEY_CODE_UNKNOWN;
		mDPAD_LEFT_DOWN = KEY_CODE_UNKNOWN;
		
		mIS_USE_DPAD_CENTER = NOT_USEDPAD_CENTER;
		mDPAD_CENTER_DesCode = KEY_CODE_UNKNOWN;
		
		
		mAxisXSrcCode = KEY_CODE_UNKNOWN;
		mAxisYSrcCode = KEY_CODE_UNKNOWN;
		mAxisZSrcCode = KEY_CODE_UNKNOWN;
		
	}
}
