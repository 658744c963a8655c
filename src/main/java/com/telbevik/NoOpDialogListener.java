/*
 * A dialog button listener whose press handling does nothing, for buttons that need no action.
 */
package com.telbevik;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
	final ng1A2B activity;
	NoOpDialogListener(ng1A2B activity) {
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
}
