package com.ixrilia.zc;

import android.os.Build;
import android.view.MotionEvent;

import java.lang.reflect.Method;

/**
 * Compatibility class implementing a subset of the functionality from
 * android.view.MotionEvent. Methods return their default values when the
 * application is running on an operating system that does not support them.
 */
class MotionEventZC {

	/**
	 * Handle on 'android.view.MotionEvent.AXIS_X' ; if it
	 * does not exist, default value is 0.
	 */
	static final int AXIS_X = MotionEvent_get("AXIS_X");

	/**
	 * Handle on 'android.view.MotionEvent.AXIS_Y' ; if it
	 * does not exist, default value is 0.
	 */
	static final int AXIS_Y = MotionEvent_get("AXIS_Y");

	/**
	 * Handle on 'android.view.MotionEvent.AXIS_Z' ; if it
	 * does not exist, default value is 0.
	 */
	static final int AXIS_Z = MotionEvent_get("AXIS_Z");

	/**
	 * Handle on 'android.view.MotionEvent.AXIS_RZ' ; if it
	 * does not exist, default value is 0.
	 */
	static final int AXIS_RZ = MotionEvent_get("AXIS_RZ");

	/**
	 * Handle on 'android.view.MotionEvent.AXIS_HAT_X' ; if
	 * it does not exist, default value is 0.
	 */
	static final int AXIS_HAT_X = MotionEvent_get("AXIS_HAT_X");

	/**
	 * Handle on 'android.view.MotionEvent.AXIS_HAT_Y' ; if
	 * it does not exist, default value is 0.
	 */
	static final int AXIS_HAT_Y = MotionEvent_get("AXIS_HAT_Y");

	/**
	 * Handle on 'android.view.MotionEvent.AXIS_LTRIGGER' ;
	 * if it does not exist, default value is 0.
	 */
	static final int AXIS_LTRIGGER = MotionEvent_get("AXIS_LTRIGGER");

	/**
	 * Handle on 'android.view.MotionEvent.AXIS_RTRIGGER' ;
	 * if it does not exist, default value is 0.
	 */
	static final int AXIS_RTRIGGER = MotionEvent_get("AXIS_RTRIGGER");

	/** DEBUG ONLY: tag for reflection debugging */
	private static final String TAG_REFLECTION = "DEBUG";
	/** DEBUG ONLY: flag for reflection debugging */
	private static final boolean DEBUG_REFLECTION = false;

	/**
	 * Return the value stored in
	 * 'android.view.MotionEvent.'
	 * <code>fieldName</code> on devices whose software version support it. If
	 * <code>fieldName</code> cannot be found, nor can its value be accessed,
	 * return a default value of 0.
	 * 
	 * @param fieldName
	 *            The name of the field we are trying to access
	 * @return Its value or 0 if it does not exist
	 */
	private static int MotionEvent_get( String fieldName ) {
		int ans = 0;
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ) {
			try {
				ans = android.view.MotionEvent.class
						.getField( fieldName ).getInt( null );
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		return ans;
	}

	/**
	 * For devices whose OS supports android.view.MotionEvent.
	 * getAxisValue(int), return the value stored in the axis defined by <code>axis</code>
	 * of this MotionEvent
	 * 
	 * @param event
	 *            MotionEvent queried
	 * @param axis
	 *            Index of the axis queried
	 * @return Value stored under the selected axis on supported devices; 0
	 *         otherwise
	 */
	static float getAxisValue( android.view.MotionEvent event, int axis ){
		float ans = 0;
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ) {
			try {
				Method getAxisValueMethod = android.view.MotionEvent.class.getMethod("getAxisValue", int.class);
				ans = ((Float) getAxisValueMethod.invoke(event, new Integer(axis))).floatValue();
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		return ans;
	}

}
