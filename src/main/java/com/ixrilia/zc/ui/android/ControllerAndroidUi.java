/*
 * Links the controller's state machine to Android. Each instance registers a StateManager in a
 * static table keyed by its hash code and launches the nested Activity with that key as an intent
 * extra. A static pending command records which request started the activity. On resume the
 * activity forwards that command to the hidden state, then shows the dialog whose id equals the
 * current state's type. Each dialog dismissal renders again, so the activity keeps cycling through
 * dialogs until the state type is 0; it then finishes and clears the command. Only one command can
 * be pending, because each request method does nothing unless the command is CMD_NONE.
 */
package com.ixrilia.zc.ui.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixrilia.zc.AndroidApplicationStorage;
import com.ixrilia.zc.Controller;
import com.ixrilia.zc.IxriliaActivityManager;
import com.ixrilia.zc.ui.HiddenState;
import com.ixrilia.zc.ui.MessageDialogState;
import com.ixrilia.zc.ui.ProcessingDialogState;
import com.ixrilia.zc.ui.State;
import com.ixrilia.zc.ui.StateManager;
import com.ixrilia.zc.ui.UserChoiceState;

import java.util.Hashtable;

public final class ControllerAndroidUi {

    private static final String TAG = "ControllerAndroidUi";

    /**
     * This table is static so that the activity, which the system creates from an intent, can find
     * its manager from an integer extra. A second put with the same key replaces the earlier
     * manager.
     */
    private final static Hashtable<Integer, StateManager> managers =
        new Hashtable<Integer, StateManager>();

    private static final int CMD_NONE = 0;
    private static final int CMD_SHOW_CONTROLLER_MENU = 1;
    private static final int CMD_SHOW_CONTROLLER_MENU_FOR_UNEXPECTED_DISCONNECT = 2;
    private static final int CMD_START_CONNECTION_PROCESS = 3;
    
    /**
     * Shared by every instance and by the activity. It is set by the three request methods, read
     * in onResume and reset to CMD_NONE only in Activity.finish.
     */
    private static int mCommand;

    private final static String EXTENDED_STATE_MANAGER_ID = "id";

    private final Context context;
    private final Intent intent;
    private final int managerId;

    /**
     * SINGLE_TOP makes a running activity on top receive onNewIntent instead of a new instance.
     * NEW_TASK is required when the context starting the activity isn't itself an Activity.
     */
    public ControllerAndroidUi(Context context, Controller controller) {
        Log.d(TAG, "ControllerAndroidUi(" + context + ", " + controller + ")");
        StateManager stateManager = StateManager.getStateManager(controller,
                AndroidApplicationStorage.getStorage(context));
        managerId = stateManager.hashCode();
        managers.put(managerId, stateManager);
        this.context = context;
        intent = new Intent(context, Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
        	    		Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTENDED_STATE_MANAGER_ID, managerId);
    }

    public void showControllerMenu() {
        Log.d(TAG, "showControllerMenu()");
        // A call made while another command is pending is dropped, so repeated requests can't swap
        // the command under a running activity.
        if (mCommand == CMD_NONE) {
            mCommand = CMD_SHOW_CONTROLLER_MENU;
            context.startActivity(intent);
        }
    }
    
    public void showControllerMenuForUnexpectedDisconnect() {
        Log.d(TAG, "showControllerMenuForUnexpectedDisconnect()");
        if (mCommand == CMD_NONE) {
            mCommand = CMD_SHOW_CONTROLLER_MENU_FOR_UNEXPECTED_DISCONNECT;
            context.startActivity(intent);
        }
    }
    
    public void startConnectionProcess() {
        Log.d(TAG, "startConnectionProcess()");
        if (mCommand == CMD_NONE) {
            mCommand = CMD_START_CONNECTION_PROCESS;
            context.startActivity(intent);
        }
    }

    public String getControllerMenuName() {
        // The manager is looked up through the shared table by id each time.
        return managers.get(managerId).getControllerMenuName();
    }

    public final static class Activity
    extends android.app.Activity {

        private static final String TAG = "ControllerAndroidUi.Activity";

        /**
         * Read from the intent extra in onCreate. If the extra is missing, the activity finishes
         * before using this value.
         */
        private int managerId = 0;

        /**
         * Id of the state dialog currently prepared, or 0 when none is shown. It is set in
         * onPrepareDialog and cleared by onPause and render.
         */
        private int dialogId;

        @Override
        public void onCreate(Bundle bundle) {
            Log.d(TAG, "onCreate(" + bundle + ")");
            requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            Intent intent = getIntent();
            if (!intent.hasExtra(EXTENDED_STATE_MANAGER_ID)) {
                Log.e(TAG, "Intent is missing extra EXTENDED_STATE_MANAGER_ID");
                // super.onCreate still runs on this early path, as Android requires of onCreate
                // overrides.
                super.onCreate(bundle);
                finish();
                return;
            }
            managerId = intent.getIntExtra(EXTENDED_STATE_MANAGER_ID, -1);
            super.onCreate(bundle);
        }

        @Override
        protected void onNewIntent(Intent intent) {
            Log.d(TAG, "onNewIntent(" + intent + ")");
            super.onNewIntent(intent);
            // This only replaces the intent returned by getIntent; managerId keeps the value read
            // in onCreate.
            setIntent(intent);
        }

        @Override
        protected void onResume() {
            Log.d(TAG, "onResume()");
            // The activity registers itself first, so the HID check and the dismiss listener can
            // compare dialogs against the current activity.
            IxriliaActivityManager.setActivity(this);
            StateManager stateManager = managers.get(managerId);
            State currState = (stateManager == null) ? null : stateManager.getCurrentState();
            // state type 0 is the hidden state
            if (currState != null && currState.getStateType() == 0) {
                // The pending command is forwarded only while the hidden state is current, and it
                // stays set until finish. Example: CMD_START_CONNECTION_PROCESS calls
                // startConnectionProcess on the hidden state, and render then shows whatever state
                // that leads to.
                switch (mCommand) {
                case CMD_SHOW_CONTROLLER_MENU:
                    ((HiddenState)currState).showMenu();
                    break;
                case CMD_SHOW_CONTROLLER_MENU_FOR_UNEXPECTED_DISCONNECT:
                    ((HiddenState)currState).showMenuForUnexpectedDisconnect();
                    break;
                case CMD_START_CONNECTION_PROCESS:
                    ((HiddenState)currState).startConnectionProcess();
                    break;
                }
            }
            if (dialogId == 0) {
                render();
            }
            super.onResume();
        }

        @Override
        protected void onPause() {
            Log.d(TAG, "onPause()");
            // Ending the HID check also releases its waiting thread. Clearing the registered
            // activity stops dismiss callbacks from this activity's dialogs from rendering again.
            HidDeviceCheckDialog.requestDismiss();
            IxriliaActivityManager.setActivity(null);
            if (dialogId != 0) {
                removeDialog(dialogId);
                dialogId = 0;
            }
            super.onPause();
        }

        @Override
        protected void onDestroy() {
            Log.d(TAG, "onDestroy()");
            super.onDestroy();
        }

        /**
         * Removes any old state dialog, then shows the dialog whose id is the current state's
         * type. Type 0, a missing manager or a missing state finishes the activity.
         */
        private void render() {
            Log.d(TAG, "render()");
            if (dialogId != 0) {
                removeDialog(dialogId);
                dialogId = 0;
            }
            StateManager stateManager = managers.get(managerId);
            if (stateManager == null) {
                Log.e(TAG, "StateManager does not exist for " + managerId);
                finish();
                return;
            }
            State currState = stateManager.getCurrentState();
            if (currState == null) {
                Log.e(TAG, "State is null for " + managerId);
                finish();
                return;
            }
            Log.d(TAG, "STATE:" + currState);
            int stateType = currState.getStateType();
            if (stateType == 0) {
                finish();
            }
            else {
                showDialog(stateType);
            }
        }

        @Override
        public void finish() {
            Log.d(TAG, "finish");
            // Clearing the command lets the next request start the activity again. Every finishing
            // path in this class goes through this override.
            mCommand = CMD_NONE;
            super.finish();
        }

        @Override
        protected Dialog onCreateDialog(int id) {
            Log.d(TAG, "onCreateDialog: " + id);
            Dialog dialog = null;
            // 61441 is the HID device check dialog id
            if (id == 61441) {
                dialog = HidDeviceCheckDialog.create(this);
            }
            else {
                State currState =
                    managers.get(managerId).getCurrentState();
                // A dialog is built only if the current state's type still equals the requested
                // id: 1 gives a choice list, 2 a progress dialog and 3 a message dialog. A
                // mismatch or unknown id finishes the activity. UserChoice is a builder, hence the
                // create call.
                if (currState.getStateType() == id) {
                    switch (id) {
                    case 1:
                        dialog = new UserChoice(this, (UserChoiceState)currState).create();
                        break;
                    case 2:
                        dialog = new ProcessingDialog(
                                this, (ProcessingDialogState)currState);
                        break;
                    case 3:
                        dialog = new MessageDialog(
                                this, (MessageDialogState)currState);
                        break;
                    }
                }
                if (dialog != null) {
                    dialog.setOnDismissListener(mOnDismissListener);
                }
                else {
                    finish();
                }
            }
            return dialog;
        }

        @Override
        protected void onPrepareDialog(int id, Dialog dialog) {
            Log.d(TAG, "onPrepareDialog: " + id + ", " + dialog + ")");
            // The HID dialog's id isn't recorded, so render and onPause remove only the state
            // dialog.
            if (id != 61441) {
                dialogId = id;
            }
            super.onPrepareDialog(id, dialog);
        }

        private final DialogInterface.OnDismissListener mOnDismissListener
        = new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "onDismiss(" + dialog + ")");
                // Renders only when the dismissed dialog belongs to the currently registered
                // activity. After onPause clears the registration, dismissals don't render.
                if (((Dialog)dialog).getOwnerActivity()
                		== IxriliaActivityManager.getActivity()) {
                    render();
                }
            }
        };
    }

}
