/*
 * Axis mapping for a single source axis code; AXIS_TYPE stays 0, AXIS_TYPE_UNKNOWN.
 */
package com.cyveto.zenralia.input.base;

public class AxisSingle extends AxisBase{
	
	public int mSrcCode;

}
