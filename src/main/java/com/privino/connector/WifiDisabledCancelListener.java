/*
 * No-button listener of WifiPanel's Wi-Fi-off dialog: any click finishes the connector activity
 * and leaves Wi-Fi untouched.
 */
package com.privino.connector;

import android.content.DialogInterface;

class WifiDisabledCancelListener implements DialogInterface.OnClickListener {
	final WifiPanel panel;
	final ConnectorActivity activity;

	WifiDisabledCancelListener(WifiPanel panel, ConnectorActivity activity) {
		this.panel = panel;
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.finish();

	}
}
