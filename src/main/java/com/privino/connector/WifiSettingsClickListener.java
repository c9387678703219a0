package com.privino.connector;

import android.content.DialogInterface;
import android.content.Intent;

class WifiSettingsClickListener implements DialogInterface.OnClickListener {
	final WifiPanel panel;
	final ConnectorActivity activity;

	WifiSettingsClickListener(WifiPanel panel, ConnectorActivity activity) {
		this.panel = panel;
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Yes-button listener of WifiPanel's Wi-Fi-off dialog: opens the system wireless settings,
		// then finishes the connector activity so it isn't left behind.
		activity.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
		activity.finish();
	}
}
