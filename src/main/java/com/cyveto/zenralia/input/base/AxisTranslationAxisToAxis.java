/*
 * Maps one source axis onto one destination axis, forwarding the rescaled value through onMove
 * only when the raw value changes.
 */
package com.cyveto.zenralia.input.base;

import android.view.MotionEvent;

import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

public class AxisTranslationAxisToAxis extends AxisTranslation {
	public int mSrcCode;
	
	private float mAxisOrginalValue = -1.0f;
	/**
	 * Last forwarded raw value; it starts at 0, so a first raw reading of 0 is not sent.
	 */
	private float mAxisOldValue;
	
	@Override
	public void  setOriginalRangeForAxis(int axis, float max, float min) {
		// Stores the range for any axis argument, since this mapping has only one source.
		mXOriginalRangeMax = max;
		mXOriginalRangeMin = min;
	}

	@Override
	 public boolean dispatchGenericMotionEvent(MotionEvent event, ZenraliaInputManagerBaseClass zenraliaInputManagerBaseClass, String deviceUniqueName) {

			// A negative mSrcCode means unset, and nothing is dispatched.
			if (mSrcCode >= 0) {
				
				mAxisOrginalValue	= event.getAxisValue(mSrcCode);
				
				if (Math.abs(mAxisOrginalValue - mAxisOldValue) > FLOAT_PRECISION) {
					
					mAxisOldValue  = mAxisOrginalValue;
					zenraliaInputManagerBaseClass.onMove(deviceUniqueName, mDesCode, getDesRange(mAxisOrginalValue));
					
					return true;
				}
					
			
			}

			return false;
	}
	
	@Override
	 public boolean dispatchGenericMotionEvent(int srcCode, float x, float y, float z, ZenraliaInputManagerBaseClass zenraliaInputManagerBaseClass, String deviceUniqueName){
		
		// This raw-value path forwards only z and skips the change check, so repeated values are
		// sent again.
		if (srcCode ==  mSrcCode ) {
			
			zenraliaInputManagerBaseClass.onMove(deviceUniqueName, mDesCode, getDesRange(z));
			
			return true;
		}
		
		return false;
		
	}

	@Override
	public boolean isUsedAxis(int axis) {
		return (mSrcCode == axis);
	}

}
