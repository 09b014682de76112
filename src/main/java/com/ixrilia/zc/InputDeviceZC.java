package com.ixrilia.zc;

import android.os.Build;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Compatibility layer implementing a subset of the android.view.InputDevice
 * functionality. The majority of methods return their default values when the
 * application is running on an operating system that does not support them.
 */
final class InputDeviceZC {
	/** DEBUG ONLY: tag for reflection debugging */
	private static final String TAG_REFLECTION = "DEBUG";
	/** DEBUG ONLY: flag for reflection debugging */
	private static final boolean DEBUG_REFLECTION = false;

	/** Handle on 'android.view.InputDevice' */
	private static final Class<?> mInputDeviceClass = LoadOriginClass("android.view.InputDevice");

	/**
	 * Handle on 'android.view.InputDevice.SOURCE_CLASS_MASK' ; if it does not
	 * exist, default value is 0.
	 */
	static final int SOURCE_CLASS_MASK = InputDevice_get("SOURCE_CLASS_MASK");

	/**
	 * Handle on 'android.view.InputDevice.SOURCE_KEYBOARD' ; if it does not
	 * exist, default value is 0.
	 */
	static final int SOURCE_KEYBOARD = InputDevice_get("SOURCE_KEYBOARD");

	/**
	 * Handle on 'android.view.InputDevice.SOURCE_TOUCHSCREEN' ; if it does not
	 * exist, default value is 0.
	 */
	static final int SOURCE_TOUCHSCREEN = InputDevice_get("SOURCE_TOUCHSCREEN");

	/**
	 * Handle on 'android.view.InputDevice.KEYBOARD_TYPE_ALPHABETIC' ; if it
	 * does not exist default value is 0.
	 */
	static final int KEYBOARD_TYPE_ALPHABETIC = InputDevice_get("KEYBOARD_TYPE_ALPHABETIC");

	/**
	 * Handle on 'android.view.InputDevice.SOURCE_GAMEPAD' ; if it does not
	 * exist, default value is 0.
	 */
	static final int SOURCE_GAMEPAD = InputDevice_get("SOURCE_GAMEPAD");

	/**
	 * Handle on 'android.view.InputDevice.SOURCE_JOYSTICK' ; if it does not
	 * exist, default value is 0.
	 */
	static final int SOURCE_JOYSTICK = InputDevice_get("SOURCE_JOYSTICK");

	/** 'android.view.InputDevice' compatibility layer wrapped by this proxy */
	private Object mInputDevice = null;

	/**
	 * If available, return the media source flags associated with this device.
	 * If not available returns 0.
	 * 
	 * @see InputDeviceZC#SOURCE_CLASS_MASK
	 * @see InputDeviceZC#SOURCE_KEYBOARD
	 * @see InputDeviceZC#SOURCE_TOUCHSCREEN
	 * @return The media source flags of this device or 0
	 */
	int getSources() {
		int sources = 0;
		try {
			Method getSourcesMethod = mInputDeviceClass.getMethod("getSources");
			sources = ((Integer) getSourcesMethod.invoke( mInputDevice ) ).intValue();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return sources;
	}

	/**
	 * Return the device id
	 * 
	 * @return The device id value
	 */
	int getId() {
		int id = 0;
		try {
			Method getIdMethod = mInputDeviceClass.getMethod("getId");
			id = ((Integer) getIdMethod.invoke( mInputDevice ) ).intValue();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Return the device name.
	 * 
	 * @return The device name.
	 */
	String getName() {
		String name = null;
		try {
			Method getNameMethod = mInputDeviceClass.getMethod("getName");
			name = (String) getNameMethod.invoke( mInputDevice );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * If available, return the keyboard type, if not available returns 0.
	 * 
	 * @see InputDeviceZC#KEYBOARD_TYPE_ALPHABETIC
	 * @return Either KEYBOARD_TYPE_ALPHABETIC or 0.
	 */
	public int getKeyboardType() {
		int keyboardType = 0;
		try {
			Method getKeyboardTypeMethod = mInputDeviceClass.getMethod("getKeyboardType");
			keyboardType = ((Integer) getKeyboardTypeMethod.invoke( mInputDevice ) ).intValue();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return keyboardType;
	}

	/**
	 * @see android.view.InputDevice.getMotionRanges()
	 * @return A list of MotionRangeZC stubs
	 */
	List<MotionRangeZC> getMotionRanges() {
		List<MotionRangeZC> motionRanges = new ArrayList<MotionRangeZC>();
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ) {
			try {
				@SuppressWarnings("unchecked")
				List<Object> lst = (List<Object>) mInputDeviceClass.getMethod("getMotionRanges").invoke(mInputDevice);
				for (Object o : lst) {
					motionRanges.add(new MotionRangeZC(o));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return motionRanges;
	}

	/**
	 * Return the value stored in
	 * 'android.view.InputDevice.'<code>fieldName</code> on devices whose
	 * software version support it. If <code>fieldName</code> cannot be found,
	 * nor can its value be accessed, return a default value of 0.
	 * 
	 * @param fieldName
	 *            The name of the field we are trying to access
	 * @return Its value or 0 if it does not exist
	 */
	private static int InputDevice_get( String fieldName ) {
		int ans = 0;
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ) {
			try {
				ans = mInputDeviceClass.getField( fieldName ).getInt( null );
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		return ans;
	}

	/**
	 * If available, return an array of active InputDevice ids.
	 * 
	 * @return An array containing the device ids.
	 */
	static int[] getDeviceIds(){
		int[] ids = new int[0];
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ) {
			try {
				Method getDeviceIdsMethod = mInputDeviceClass.getMethod("getDeviceIds");
				ids = (int[]) getDeviceIdsMethod.invoke( null );
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		return ids;
	}

	/**
	 * If available and existing, return the InputDeviceZC associated with this
	 * id. If unavailable or it does not exist, return null.
	 * 
	 * @param id
	 *            The id of the InputDevice we are searching for
	 * @return The InputDevice associated with this id if found; null otherwise
	 */
	static InputDeviceZC getDevice( int id ) {
		InputDeviceZC inputDevice = null;
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ) {
			try {
				Method getDeviceMethod = mInputDeviceClass.getMethod("getDevice", int.class);
				Object resultObject = getDeviceMethod.invoke( null, new Integer( id ) );
				if ( null != resultObject ) {
					inputDevice = new InputDeviceZC( resultObject );
				}
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		return inputDevice;
	}

	/**
	 * Return a proxy or stub of 'android.view.InputDevice' used to retrieve
	 * some its data without having to directly call it (especially as it may
	 * depends on the Android API version).
	 * 
	 * @param inputDevice
	 *            The InputDevice wrapped by this object. If null, all methods
	 *            will always return their default values.
	 */
	private InputDeviceZC( Object inputDevice ) {
		mInputDevice = inputDevice;
	}

	/**
	 * Load a class via reflection. Return null if the class cannot be loaded.
	 * 
	 * @param className
	 *            Name of the class to load
	 * @return A Class object corresponding to the class with the provided name
	 *         on success; null otherwise
	 */
	private static Class<?> LoadOriginClass(String className){
		Class<?> loadedClass = null;
		try {
			loadedClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return loadedClass;
	}
	
	/**
	 * Compatibility layer implementing a replacement for
	 * 'android.view.InputDevice.MotionRange'. All its methods will either
	 * execute the corresponding action, or return their default value on those
	 * older versions.
	 */
	static final class MotionRangeZC {
		/** Handle on 'android.view.InputDevice.MotionRange' */
		private static final Class<?> mMotionRangeClass = LoadOriginClass("android.view.InputDevice$MotionRange");

		/** 'android.view.InputDevice.MotionRange' wrapped by this proxy */
		private Object mMotionRange;

		/**
		 * Return an axis of this MotionRange. This method executes
		 * 'android.view.InputDevice.MotionRange.getAxis()' if the call to
		 * InputDevice.getMotionRanges() was successful. Otherwise, calling
		 * this getter provides a default value of 0.
		 * 
		 * @return The value of MotionRange.getAxis(), or a default value of 0.
		 */
		public int getAxis() {
			int axisValue = 0;
			try {
				Method getAxisMethod = mMotionRangeClass.getMethod("getAxis");
				axisValue = ((Integer) getAxisMethod.invoke(mMotionRange)).intValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return axisValue;
		}

		/**
		 * Return the flat value of this motion range. This method executes
		 * 'android.view.InputDevice.MotionRange.getFlat()' if the call to
		 * InputDevice.getMotionRanges() was successful. Otherwise, calling
		 * this getter provides a default value of 0.
		 * 
		 * @return The value of MotionRange.getFlat(), or a default value of 0.
		 */
		public float getFlat() {
			float axisValue = 0;
			try {
				Method getFlatMethod = mMotionRangeClass.getMethod("getFlat");
				axisValue = ((Float) getFlatMethod.invoke(mMotionRange)).floatValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return axisValue;
		}

		/**
		 * Return the maximum value of this motion range. This method executes
		 * 'android.view.InputDevice.MotionRange.getMax()' if the call to
		 * InputDevice.getMotionRanges() was successful. Otherwise, calling
		 * this getter provides a default value of 0.
		 * 
		 * @return The value of MotionRange.getMax(), or a default value of 0.
		 */
		public float getMax() {
			float axisValue = 0;
			try {
				Method getMaxMethod = mMotionRangeClass.getMethod("getMax");
				axisValue = ((Float) getMaxMethod.invoke(mMotionRange)).floatValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return axisValue;
		}

		/**
		 * Return the minimum value of this motion range. This method executes
		 * 'android.view.InputDevice.MotionRange.getMin()' if the call to
		 * InputDevice.getMotionRanges() was successful. Otherwise, calling
		 * this getter provides a default value of 0.
		 * 
		 * @return The value of MotionRange.getMin(), or a default value of 0.
		 */
		public float getMin() {
			float axisValue = 0;
			try {
				Method getMinMethod = mMotionRangeClass.getMethod("getMin");
				axisValue = ((Float) getMinMethod.invoke(mMotionRange)).floatValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return axisValue;
		}

		/**
		 * Constructor
		 * 
		 * @param motionRange
		 *            The MotionRange wrapped by this object. If null, all
		 *            methods will return their default value.
		 */
		private MotionRangeZC(Object motionRange) {
			mMotionRange = motionRange;
		}
	}
}
