/*
 * Shows a processing state as an indeterminate spinner. Message updates and completion come in
 * through a listener and are posted to a Handler created with the dialog. stateGone_ makes sure
 * the state gets at most one call, either cancel or next, whichever comes first.
 */
package com.ixrilia.zc.ui.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.ixrilia.zc.ui.IProcessingDialogStateListener;
import com.ixrilia.zc.ui.ProcessingDialogState;

final class ProcessingDialog extends ProgressDialog {

	private boolean stateGone_;

	ProcessingDialog(Context context, final ProcessingDialogState state) {
		super(context);
		setTitle(state.getTitle());
		setMessage(state.getMessage());
		setIndeterminate(true);
		// The back key and the cancel button exist only when the state allows cancelling.
		boolean cancelable = state.canCancel();
		setCancelable(cancelable);
		if (cancelable) {
			setButton(DialogInterface.BUTTON_NEGATIVE, state.getCancelCommandMessage(),
					  new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								cancel();
							}
		      		  });
			setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (!stateGone_) {
							state.cancel();
							stateGone_ = true;
						}
					}
				});
		}
		state.setProcessingDialogStateListener(new IProcessingDialogStateListener() {
				// Built in the constructor, so it posts to the thread that created the dialog.
				final Handler handler = new Handler();
			
				public void messageUpdated(ProcessingDialogState sender, final String message) {
					handler.post(new Runnable() {
						public void run() {
							setMessage(message);
						}
					});
				}
	
				public void processingDone(ProcessingDialogState sender) {
					handler.post(new Runnable() {
						public void run() {
							if (!stateGone_) {
								state.next();
								stateGone_ = true;
							}
							// The dialog is dismissed even when the state was already cancelled.
							dismiss();
						}
					});
				}
			});
	}

}
