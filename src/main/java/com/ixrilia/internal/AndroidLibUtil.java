package com.ixrilia.internal;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

/**
 * Utility functions that are specific to Android applications. 
 */
public final class AndroidLibUtil {

	/**
	 * Completion flag for the cross-thread lookup. It starts locked and is cleared once by the
	 * runnable posted to the main thread, while the calling thread waits on it.
	 */
	static class _syncObject {
		private boolean spinLock = true;
		
		public _syncObject(){}
		
		public void unlock() {
			spinLock = false;
		}
		
		public boolean hasLock() {
			return spinLock;
		}
	};
	
	/** Constant representing a shared preference file
	 */
	public static final String PREFERENCE_FILE = "preference";
	
	/** Constant representing the key value for where the connection mode is stored
	 */
	public static final String KEY_CONNECT_MODE = "connect-mode";
	
	/** Constant that represents the number of connection modes
	 */
	public static final int MAX_CONNECT_MODE = 5;
	
	/** Constant for JS1 App
	 */
	public static final String SHARED_APP_NAME = "com.ixrilia.android.js1.quickstart";
	
	
	private static final String TAG = "AndroidLibUtil";
	
	private static Application mCurrentApplication = null;
	
	/** Returns the current application instance 
	 *  on the main thread
	 *  
	 * @return The current Application instance or null if the application could not be
	 * retrieved
	 */
	public static final Application getApplication () {
		// Only a successful lookup is cached. If reflection fails, the field stays null and every
		// later call tries again.
		if(mCurrentApplication == null) {
			final Looper looper = Looper.myLooper();
			
			// This is called from a non-UI thread so we have to call it on a UI
			// thread
			if (looper == null) {
				// A thread without a looper runs the lookup on the main looper and blocks until
				// the posted runnable has finished.
				final Looper mainLooper = Looper.getMainLooper();
				final Handler handler = new Handler(mainLooper);
				final _syncObject lock = new _syncObject();
				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							// The field is written before the synchronized block, so the waiting
							// thread sees the new value once it holds the same monitor.
							getApplicationInner();
							synchronized(lock) {
								try {
									lock.unlock();
									lock.notify();
								}catch(Exception e) {}
							}
						}catch(Exception e) {}
					}
					
				});
				
				synchronized(lock) {
					while(lock.hasLock()) {
						try {
							// Each wait lasts at most 100 ms and the flag is checked again, so a
							// missed or spurious wakeup only delays the loop.
							lock.wait(100);
						}catch(Exception e) {}
					}
				}
			} else {
				// We are probably already on UI thread so just call the application
				// inner
				getApplicationInner();
			}
		}
		
		return mCurrentApplication;
	}
	
	private static final void getApplicationInner() {
		// Cheat and use reflection to get the current Application instance
		// since no API exists for this
		try {
			final Class activityThreadClass = Class
					.forName("android.app.ActivityThread");
			final Object obj = activityThreadClass.getMethod(
					"currentActivityThread", new Class[] {}).invoke(
					activityThreadClass, new Object[] {});

			mCurrentApplication = (Application) activityThreadClass.getMethod(
					"getApplication", new Class[] {}).invoke(obj,
					new Object[] {});
		
		}catch(ExceptionInInitializerError e) {
			Log.e(TAG, e.toString());
		}catch(LinkageError  g) {
			Log.e(TAG, g.toString());
		}catch(Exception exp) {
			Log.e(TAG, exp.toString());
		}
	}

	public static int getIntSharedPreference(final String key) {
		// Read external file
		int value = -2;
		// -2 is returned when any step throws, including a null Application. -1 means the key is
		// absent from the preference file.
		try {
			value = getApplication()
					                   .createPackageContext(SHARED_APP_NAME,
							                                 android.content.Context.CONTEXT_RESTRICTED)
					                   .getSharedPreferences(PREFERENCE_FILE, android.content.Context.MODE_PRIVATE)
					                   .getInt(key, -1);
		} catch(Exception e) {
			Log.e(TAG, e.toString());
		}

		return value;
	}
	
	public static FileInputStream getSharedInputFile(final String filename) {
		FileInputStream retValue = null;
		// Read external file
		try {
			final Context remoteContext = getApplication().createPackageContext(SHARED_APP_NAME,
	                   Context.CONTEXT_RESTRICTED);

			final File checkFile = remoteContext.getFileStreamPath(filename);
			// A missing file gives null without logging, and any exception also gives null.
			if(checkFile.exists() == false) {
				return null;
			}
			
			// openFileInput takes a bare name rather than a path, hence getName(). The caller must
			// close the returned stream.
			retValue = remoteContext.openFileInput(checkFile.getName());
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		
		return retValue;
	}
}
