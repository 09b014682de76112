/*
 * Base for turning raw motion-event axis values into destination events on a
 * ZenraliaInputManagerBaseClass. Subclasses read their source axes, record each axis's original
 * range through setOriginalRangeForAxis, and rescale values into mRangeMin to mRangeMax with
 * getDesRange.
 */
package com.cyveto.zenralia.input.base;

import android.view.MotionEvent;

import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

public abstract class AxisTranslation {
	static public final int AXIS_UNKOWN = -1;

	/**
	 * Default X range, which also serves as the fallback for any axis whose own range is unset.
	 */
	public float mXOriginalRangeMax = 100.0f;
	public float mXOriginalRangeMin = -100.0f;
	public float mRangeMin;
	public float mRangeMax;
	protected int mDesCode;
	
	public String mdeviceUniqueName;

	 public abstract boolean dispatchGenericMotionEvent(MotionEvent event, ZenraliaInputManagerBaseClass zenraliaInputManagerBaseClass, String deviceUniqueName);
	 
	 /**
	  * Returns false without acting unless a subclass overrides this raw-value path.
	  */
	 public boolean dispatchGenericMotionEvent(int srcCode, float x, float y, float z, ZenraliaInputManagerBaseClass zenraliaInputManagerBaseClass, String deviceUniqueName){
		 return false;
	 }
	 
	 public abstract void  setOriginalRangeForAxis(int axis, float max, float min);
	 public abstract boolean isUsedAxis(int axis);
	 
	 public static final int DPAD_KEYTYPE_4_KEY = 1;
	 public static final int DPAD_KEYTYPE_8_KEY = 2;
	 
	 /**
	  * Tolerance below which subclasses treat a value as unchanged or as zero.
	  */
	 public static final float  FLOAT_PRECISION = 0.000001f;
	 
	 public float getDesRange(float orginval){
		 return getDesRange(orginval, mXOriginalRangeMin, mXOriginalRangeMax);
	 }

	 // maps [originalMin, originalMax] onto [mRangeMin, mRangeMax]; an axis whose range was never set
	 // (min == max) takes X's
	 public float getDesRange(float orginval, float originalMin, float originalMax){
		 if (originalMax == originalMin) {
			 originalMin = mXOriginalRangeMin;
			 originalMax = mXOriginalRangeMax;
		 }
		 // Example: with the default original range of -100 to 100 and a target of -1 to 1, 50
		 // gives -1 + 2 * 150 / 200 = 0.5.
		 return mRangeMin + (mRangeMax - mRangeMin) * (orginval - originalMin) / (originalMax - originalMin);
	 }

}
