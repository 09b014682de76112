/*
 * Forwards up to three source axes as one rescaled X/Y/Z triple through the five-argument onMove,
 * scaling each axis from its own recorded original range. The MotionEvent path reads only the
 * codes that are set and sends only when at least one value changed. The raw-value path sends
 * every call whose code matches.
 */
package com.cyveto.zenralia.input.base;

import android.view.MotionEvent;

import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

public class AxisTranslationNormal  extends AxisTranslation {
	
	// source axis codes
	public int mAxisXSrcCode;
	public int mAxisYSrcCode;
	public int mAxisZSrcCode;
	
	public float mZOriginalRangeMin;
	public float mZOriginalRangeMax;
	
	public float mYOriginalRangeMin;
	public float mYOriginalRangeMax;
	
	/**
	 * Indexes 0, 1 and 2 hold X, Y and Z. An unset axis keeps its last value, 0 at the start, so
	 * it never counts as changed.
	 */
	private final float[] mAxisOrginalValues = new float[3];
	private final float[] mAxisOldValues = new float[3];
	
	@Override
	public void  setOriginalRangeForAxis(int axis, float max, float min) {
		if (mAxisXSrcCode == axis) {
			mXOriginalRangeMax = max;
			mXOriginalRangeMin = min;
		} else if (mAxisYSrcCode == axis) {
			mYOriginalRangeMax = max;
			mYOriginalRangeMin = min;
		} else if (mAxisZSrcCode == axis) {
			mZOriginalRangeMax = max;
			mZOriginalRangeMin = min;
		}
	}
	
	@Override
	 public boolean dispatchGenericMotionEvent(MotionEvent event, ZenraliaInputManagerBaseClass zenraliaInputManagerBaseClass, String deviceUniqueName) {
		
			if (mAxisXSrcCode >= 0)
				mAxisOrginalValues[0] = event.getAxisValue(mAxisXSrcCode);
			if (mAxisYSrcCode >= 0)
				mAxisOrginalValues[1] = event.getAxisValue(mAxisYSrcCode);
			if (mAxisZSrcCode >= 0)
				mAxisOrginalValues[2] = event.getAxisValue(mAxisZSrcCode);
			
			if ((Math.abs(mAxisOrginalValues[0] - mAxisOldValues[0]) > FLOAT_PRECISION)
				|| (Math.abs(mAxisOrginalValues[1] - mAxisOldValues[1]) > FLOAT_PRECISION || (Math.abs(mAxisOrginalValues[2] - mAxisOldValues[2]) > FLOAT_PRECISION ))) {
				
				mAxisOldValues[0]  = mAxisOrginalValues[0];
				mAxisOldValues[1]  = mAxisOrginalValues[1];
				mAxisOldValues[2]  = mAxisOrginalValues[2];

				// X uses the one-argument getDesRange on the X range. Y and Z ranges are both 0
				// until set, and since min equals max they fall back to X's range.
				zenraliaInputManagerBaseClass.onMove(deviceUniqueName, mDesCode, getDesRange(mAxisOrginalValues[0]), getDesRange(mAxisOrginalValues[1], mYOriginalRangeMin, mYOriginalRangeMax), getDesRange(mAxisOrginalValues[2], mZOriginalRangeMin, mZOriginalRangeMax));
				return true;
			}
			

			return false;
	}
	
	@Override
	 public boolean dispatchGenericMotionEvent(int srcCode, float x, float y, float z, ZenraliaInputManagerBaseClass zenraliaInputManagerBaseClass, String deviceUniqueName){
		
		if ((srcCode != mAxisXSrcCode) && (srcCode != mAxisYSrcCode) && (srcCode != mAxisZSrcCode)) {
			return false;
		}
		
		// Any of the three codes is accepted, and all three values are forwarded without a change
		// check.
		zenraliaInputManagerBaseClass.onMove(deviceUniqueName, mDesCode, getDesRange(x), getDesRange(y, mYOriginalRangeMin, mYOriginalRangeMax), getDesRange(z, mZOriginalRangeMin, mZOriginalRangeMax));
		
		return true;
		
		
	}

	@Override
	public boolean isUsedAxis(int axis) {
		return ((axis == mAxisXSrcCode) || (axis == mAxisYSrcCode) || (axis == mAxisZSrcCode));
	}

}
