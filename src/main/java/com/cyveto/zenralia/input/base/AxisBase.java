/*
 * Plain data base for an axis mapping, holding a type tag, a target value range that defaults to
 * -1 to 1, and a package-visible destination code and name.
 */
package com.cyveto.zenralia.input.base;

public class AxisBase {
	public int AXIS_TYPE;
	
	public static final int AXIS_TYPE_UNKNOWN = 0;
	public static final int AXIS_TYPE_AXISSET = 1;
	public static final int AXIS_TYPE_AXISSINGLE = 2;
	
	public static final float DEFAULT_RANGE_MIN = -1.0f;
	public static final float DEFAULT_RANGE_MAX = 1.0f;
	/**
	 * -1 marks a key or axis code that has not been set.
	 */
	public static final int KEY_CODE_UNKNOWN = -1;
	
	public float mRangeMin = DEFAULT_RANGE_MIN;
	public float mRangeMax = DEFAULT_RANGE_MAX;
	
	int mDesCode;
	String mName;
	

}
