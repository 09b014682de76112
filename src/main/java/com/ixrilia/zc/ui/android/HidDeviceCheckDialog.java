/*
 * Asks the user to press keys on one input device and classifies the device as a keyboard or an
 * arcade device from what it sends. waitForUserChoice sets shared static fields, posts showDialog
 * to the main thread, where the activity builds this dialog through create, and then sleeps in 500
 * ms steps until doChecking turns false. Because it blocks and the dialog is shown by a post to
 * the main looper, it must be called off the main thread. Key handling sets checkResult and calls
 * requestDismiss. The waiter returns true for arcade and false for keyboard, or throws IOException
 * when no result was set or the activity changed.
 */
package com.ixrilia.zc.ui.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

import com.ixrilia.util.Strings;
import com.ixrilia.zc.IxriliaActivityManager;
import com.ixrilia.zc.StringNames;

import java.io.IOException;

public class HidDeviceCheckDialog extends AlertDialog {

    static final int RESULT_KEYBOARD 	= 1;
    static final int RESULT_ARCADE 		= 2;

    /**
     * Volatile because the main thread clears it while the waiting thread polls it.
     */
    static volatile boolean doChecking;
    static int keyDeviceId;
    static int checkResult;

    private int keyDown;
    private int keyUp;
    private int prevKey;
    private int keyCount;

    public static final HidDeviceCheckDialog create(Context context) {
        // Returns null unless a check is running and an activity is registered.
        return (IxriliaActivityManager.getActivity() != null && doChecking)
               ? new HidDeviceCheckDialog(context) : null;
    }

    public static final void requestDismiss() {
        Activity activity = IxriliaActivityManager.getActivity();
        if (activity != null) {
            activity.removeDialog(61441);
        }
        // Clearing the flag releases the polling loop in waitForUserChoice.
        doChecking = false;
    }


    public static final boolean waitForUserChoice(int deviceId)
    throws IOException {
        Activity activity = IxriliaActivityManager.getActivity();
        if (activity == null) {
            throw new IOException();
        }
        try {
            keyDeviceId = deviceId;
            checkResult = 0;
            doChecking = true;
            new Handler(activity.getMainLooper()).post(new Runnable() {
                public void run() {
                    activity.showDialog(61441);
                }
            });
            while (doChecking) {
            	Thread.sleep(500);
            }
            // A paused or replaced activity fails the check even if a result was recorded.
            if (activity != IxriliaActivityManager.getActivity()) {
                throw new IOException();
            }
            if(checkResult==0) throw new IOException();
            return checkResult != RESULT_KEYBOARD;
        }
        catch (InterruptedException e) {
            throw new IOException();
        }
		finally {
	        // Resetting the shared fields makes any later instance ignore keys until the next
	        // check starts.
	        doChecking = false;
	        keyDeviceId = 0;
	        checkResult = 0;
		}
    }

    private HidDeviceCheckDialog(Context context) {
        super(context);
        Strings strings = Strings.getStrings();
        setTitle(strings.get(StringNames.HID_DEVICE_CHECK_TITLE));
        setMessage(strings.get(StringNames.HID_DEVICE_CHECK_MESSAGE));
        setOnDismissListener(mOnDismissListener);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        switch (keyEvent.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
            // Back is consumed without reaching super, so it can't close the dialog.
            return true;
        }
        // Only events from the device under test count. keyDeviceId 0 means no check is running.
        if (keyDeviceId != 0 && keyEvent.getDeviceId() == keyDeviceId) {
            switch (keyEvent.getAction()) {
            case KeyEvent.ACTION_DOWN:
                keyDown = keyEvent.getKeyCode();
                break;
            case KeyEvent.ACTION_UP:
                // A key-up counts only after a key-down, so an up whose down went elsewhere is
                // ignored.
                if (keyDown != 0) {
                    keyUp = keyEvent.getKeyCode();
                }
                break;
            }
            // A completed down/up pair with the same code is classified and counted. A mismatched
            // pair is just dropped. Example: A then Q: A misses and becomes prevKey with count 1,
            // then Q matches the pair A,Q and gives arcade. Three plain pairs such as B, C, D
            // dismiss on the third with no result, so the waiter throws.
            if (keyUp != 0) {
                if (keyUp == keyDown) {
                    if (keyDown == KeyEvent.KEYCODE_ENTER) {
                        checkResult = RESULT_KEYBOARD;
                        requestDismiss();
                    } else if (checkArcadeKey(keyUp)) {
                        checkResult = RESULT_ARCADE;
                        requestDismiss();
                    }
                    if (++keyCount > 2) {
                        requestDismiss();
                    }
                }
                keyDown = 0;
                keyUp = 0;
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }
	private final DialogInterface.OnDismissListener mOnDismissListener
		= new DialogInterface.OnDismissListener() {
		
		public void onDismiss(DialogInterface dialog) {
			// Any dismissal ends the wait, whether or not a result was set.
			doChecking = false;
		}
	};

    // Consecutive key pairs (previous key, current key) that identify an arcade device
    private static final int[][] mArcadeKeySet = {
    	{KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_E},
    	{KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_C},
    	{KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_Z},
    	{KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_Q},
    	{KeyEvent.KEYCODE_Y, KeyEvent.KEYCODE_T},
    	{KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_R},
    	{KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_F},
    	{KeyEvent.KEYCODE_J, KeyEvent.KEYCODE_N},
    	{KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_M},
    	{KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_P},
    	{KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_G},
    	{KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_V}
    };

    /**
     * prevKey is updated only on a miss. A matching pair leaves it unchanged.
     */
    private final boolean checkArcadeKey(final int key) {
    	for (int[] keys : mArcadeKeySet) {
    		if (prevKey == keys[0]&&key == keys[1]) {
    			return true;
    		}
    	}
		prevKey = key;
    	return false;
    }
}
