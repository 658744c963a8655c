/*
 * Dialog click listener that dismisses the dialog it is attached to, whatever button was pressed.
 */
package com.alteto.cmd;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

	final HodoCmd hodoCmd;
	
	DismissClickListener(HodoCmd hodoCmd) {
		this.hodoCmd = hodoCmd;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
