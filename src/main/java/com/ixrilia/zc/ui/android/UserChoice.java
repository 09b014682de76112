/*
 * Builds the list dialog for a choice state: tapping an item calls select with its index, which
 * matches its position in getChoiceList when built, and cancelling calls back.
 */
package com.ixrilia.zc.ui.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixrilia.zc.ui.UserChoiceState;

final class UserChoice extends AlertDialog.Builder {

	UserChoice(Context context, final UserChoiceState state) {
		super(context);
		setTitle(state.getTitle());
		setItems(state.getChoiceList(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				state.select(which);
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					state.back();
				}
			});
	}

}
