/*
 * Shows a message state as an alert with one button. The button, the back key and an optional
 * timeout all cancel the dialog, and cancelling calls dismiss on the state.
 */
package com.ixrilia.zc.ui.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixrilia.zc.ui.MessageDialogState;

import java.util.Timer;
import java.util.TimerTask;

final class MessageDialog extends AlertDialog {

	/**
	 * One static Timer, and so one timer thread, runs the timeout task of every message dialog.
	 */
	private static Timer timer = new Timer();
	private TimerTask task;
	
	MessageDialog(Context context, final MessageDialogState state) {
		super(context);
		setTitle(state.getTitle());
		setMessage(state.getMessage());
		setButton(DialogInterface.BUTTON_POSITIVE, state.getDismissCommandMessage(),
				  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MessageDialog.this.cancel();
						}
	      		  });
		setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					state.dismiss();
				}
			});
		long timeoutMS = state.getTimeoutMS();
		// A timeout of -1 means the dialog stays until the user closes it.
		if (timeoutMS != -1) {
			task = new TimerTask() {
				public void run() {
					MessageDialog.this.cancel();
				}
			};
			timer.schedule(task, timeoutMS);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling the pending task stops the timeout from cancelling a dialog that is already
		// stopped.
		if (task != null) {
			task.cancel();
		}
	}

}
