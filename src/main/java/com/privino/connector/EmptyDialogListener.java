/*
 * Dialog button listener that takes no action on any click, whichever button it is attached to.
 */
package com.privino.connector;

import android.content.DialogInterface;

class EmptyDialogListener implements DialogInterface.OnClickListener {
	final ConnectorActivity activity;

	EmptyDialogListener(ConnectorActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
}
