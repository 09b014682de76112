/*
 * Turns a two-axis stick into d-pad key presses. Each changed X/Y reading is classified as the
 * centre or as one of four or eight directions, and checkAndInitKeyState turns a change of
 * selected key into onKeyUp and onKeyDown calls, or into long-press and repeat events while the
 * same key stays selected. Between events it keeps the last raw X/Y and the last key with its
 * press and event times. The centre dead zone comes from setOriginalRangeForAxis for the X axis;
 * until that call it is 0 and no reading counts as centre.
 */
package com.cyveto.zenralia.input.base;

import android.util.Log;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

public class AxisTranslationGamepad extends AxisTranslation {
	// AXIS_X, AXIS_Y mapped to gamepad DPAD_UP|RIGHT...
	public int mAxisXSrcCode;
	public int mAxisYSrcCode;
	
	public int mDPAD_UP;
	public int mDPAD_DOWN;
	public int mDPAD_LEFT;
	public int mDPAD_RIGHT;

	public int mDPAD_RIGHT_UP;
	public int mDPAD_RIGHT_DOWN;
	public int mDPAD_LEFT_UP;
	public int mDPAD_LEFT_DOWN;
	public float mOriginalCenterRange;
	public int mIS_USE_DPAD_CENTER;
	
	public int mDPAD_CENTER_DesCode;
	
	public float mYOriginalRangeMin;
	public float mYOriginalRangeMax;
	public int mDPAD_KEYTYPE;
	
	// for key repeat
	public long mlongPressTime = -1;
	public long mRepeatInterval = -1;
	public boolean mIsRepeat = false;	
	int mKeyDownNow = AxisBase.KEY_CODE_UNKNOWN; 
	int mKeyDownLast = AxisBase.KEY_CODE_UNKNOWN; 
	long mDownTimeLast = -1;
	long mEventTimeLast = -1;
	
	protected float mxOldValuef = 0;
	protected float myOldValuef = 0;

	@Override
	public void  setOriginalRangeForAxis(int axis, float max, float min) {
		if (mAxisXSrcCode == axis) {
			mXOriginalRangeMax = max;
			mXOriginalRangeMin = min;
			// The dead zone is a quarter of the X span: for -100 to 100 it is 50, so readings
			// strictly between -50 and 50 on both axes count as centre. The Y range does not
			// affect it.
			mOriginalCenterRange = 0.25f *(mXOriginalRangeMax - mXOriginalRangeMin);
		} else if (mAxisYSrcCode == axis) {
			mYOriginalRangeMax = max;
			mYOriginalRangeMin = min;
		}
	}
	
	@Override
	 public boolean dispatchGenericMotionEvent(MotionEvent event, ZenraliaInputManagerBaseClass zenraliaInputManagerBaseClass, String deviceUniqueName) {

			// Stops early only when both source codes are unset.
			if ( (mAxisXSrcCode < 0) && (mAxisYSrcCode < 0 )) {
				return false;
			}
			
			float axisX	= event.getAxisValue(mAxisXSrcCode);
			float axisY	= event.getAxisValue(mAxisYSrcCode);

		    // Passes the X code as srcCode so the raw-value path accepts the call; z is unused.
		    return dispatchGenericMotionEvent(mAxisXSrcCode, axisX, axisY, 0, zenraliaInputManagerBaseClass, deviceUniqueName);
	}
	
	@Override
	 public boolean dispatchGenericMotionEvent(int srcCode, float x, float y, float z, ZenraliaInputManagerBaseClass zenraliaInputManagerBaseClass, String deviceUniqueName){
		
		if ((srcCode != mAxisXSrcCode) && (srcCode != mAxisYSrcCode)) {
			return false;
		}
		
		// A reading equal to the last one goes no further, so long-press and repeat are checked
		// only when X or Y moves.
		if ((Math.abs(x - mxOldValuef) > FLOAT_PRECISION) || (Math.abs(y - myOldValuef) > FLOAT_PRECISION) ) {
			mxOldValuef = x;
			myOldValuef = y;
		} else {
			return false;
		}
		
		if ((x > -mOriginalCenterRange) && (x < mOriginalCenterRange)
				&& (y > -mOriginalCenterRange) && (y < mOriginalCenterRange)) {
			// center key
			mKeyDownNow = mDPAD_CENTER_DesCode;

		} else if (DPAD_KEYTYPE_8_KEY == mDPAD_KEYTYPE) {
			// direction key: 8 keys
			float rat = Math.abs(y / x);
			// 0.41421357 and 2.4142137 are tan 22.5 and tan 67.5 degrees, splitting the circle
			// into eight 45-degree sectors. Example: x = 60, y = 30 gives a ratio of 0.5, a
			// diagonal, and positive x and y select RIGHT_DOWN. When x is 0 the ratio is infinite
			// and the reading goes to up or down.
			if (rat < 0.41421357f) {
				// left or right
				if ((x - 0) > FLOAT_PRECISION){
					mKeyDownNow = mDPAD_RIGHT;
				} else {
					mKeyDownNow = mDPAD_LEFT;
				}
				
			} else if (rat < 2.4142137f) {
				if ((x - 0) > FLOAT_PRECISION){
					if ((y - 0) > FLOAT_PRECISION){
						mKeyDownNow = mDPAD_RIGHT_DOWN;
					} else {
						mKeyDownNow = mDPAD_RIGHT_UP;
					}
				} else {
					if ((y - 0) > FLOAT_PRECISION){
						mKeyDownNow = mDPAD_LEFT_DOWN;
					} else {
						mKeyDownNow = mDPAD_LEFT_UP;
					}
				}

			} else {
				// up or down
				if ((y - 0) > FLOAT_PRECISION){
					mKeyDownNow = mDPAD_DOWN;
				} else {
					mKeyDownNow = mDPAD_UP;
				}

			}
		} else {
			// direction key: 4 keys
			float rat = Math.abs(y / x);
			// A ratio of 1 or more, including x = 0, picks up or down, so exact diagonals count as
			// vertical.
			if (rat >= 1.0f) {
				// up or down
				if ((y - 0) > FLOAT_PRECISION){
					mKeyDownNow = mDPAD_DOWN;
				} else {
					mKeyDownNow = mDPAD_UP;
				}

			} else {
				// left or right
				if ((x - 0) > FLOAT_PRECISION){
					mKeyDownNow = mDPAD_RIGHT;
				} else {
					mKeyDownNow = mDPAD_LEFT;
				}
			}
		}

		// Wall-clock time serves as the press time for long-press and repeat timing.
		checkAndInitKeyState(System.currentTimeMillis(), zenraliaInputManagerBaseClass, deviceUniqueName);
		
		return true;
		
	}

	/**
	 * Compares the newly chosen key with the previous one and sends events under one name, the
	 * device name plus "/" plus mDesCode. It returns false only when nothing was sent; holding an
	 * unused centre key steady returns true without sending anything.
	 */
	boolean checkAndInitKeyState(long downtime,
			ZenraliaInputManagerBaseClass zenraliaInputManagerBaseClass,
			String deviceUniqueName) {

		String keyName = deviceUniqueName + "/"	+ mDesCode;
		boolean fret = true;
		boolean keyUpSent = false;

		if (mKeyDownNow != mKeyDownLast) {
			// release the previous key; an unused center key was never pressed
			if ((AxisBase.KEY_CODE_UNKNOWN != mKeyDownLast)
					&& ((AxisSet.USEDPAD_CENTER == mIS_USE_DPAD_CENTER)
							|| (mKeyDownLast != mDPAD_CENTER_DesCode))) {
				Log.d("onKeyUp", deviceUniqueName + " " + mKeyDownLast);
				zenraliaInputManagerBaseClass.onKeyUp(keyName,
						mKeyDownLast);
				keyUpSent = true;
			}

			if ((AxisSet.USEDPAD_CENTER != mIS_USE_DPAD_CENTER)
					&& (mKeyDownNow == mDPAD_CENTER_DesCode)) {
				fret = keyUpSent; // center key not fired down when unused
			} else {
				Log.d("onKeyDown", deviceUniqueName + " " + mKeyDownNow);
				zenraliaInputManagerBaseClass.onKeyDown(keyName, mKeyDownNow);
			}

			// Both times restart on a key change, so long-press timing counts from this press.
			mKeyDownLast = mKeyDownNow;
			mDownTimeLast = downtime;
			mEventTimeLast = downtime;

		} else {

			if ((AxisSet.USEDPAD_CENTER != mIS_USE_DPAD_CENTER)
					&& (mKeyDownNow == mDPAD_CENTER_DesCode)) {
				fret = true; // center key not fired down/up when unused
			} else {
				// Fires whenever more than mlongPressTime ms have passed since the last press
				// time, then resets that time, so it recurs while the key is held. With the
				// default -1, every call for the same key counts as a long press.
				if (downtime - mDownTimeLast > mlongPressTime) {

					zenraliaInputManagerBaseClass.onKeyLongPress(
							keyName, mKeyDownLast);

					mDownTimeLast = downtime;
					mEventTimeLast = downtime;

				} else {

					fret = false;
					if (mIsRepeat) {
						
						long nowTime = System.currentTimeMillis();
						// Repeat sends another onKeyDown once mRepeatInterval ms have passed since
						// the last event, reading the clock again rather than using downtime.
						if (nowTime - mEventTimeLast >= mRepeatInterval) {

							zenraliaInputManagerBaseClass.onKeyDown(keyName,
									mKeyDownLast);

							mEventTimeLast = nowTime;
							fret = true;
						}

					}

				}
			}

		}

		return fret;
	}

	@Override
	public boolean isUsedAxis(int axis) {
		return ((mAxisXSrcCode == axis) || (mAxisYSrcCode == axis));
	}

}
