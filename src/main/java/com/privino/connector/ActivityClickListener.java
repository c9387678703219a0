/*
 * Click handler for ConnectorActivity: each click sends command 8 with argument 0 through the
 * activity to request the service's history.
 */
package com.privino.connector;

import android.view.View;

class ActivityClickListener implements android.view.View.OnClickListener {
	final ConnectorActivity activity;
	
	ActivityClickListener(ConnectorActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * ServiceMessageHandler handles command 8 as broadcastHistory.
	 */
	public void onClick(View v) {
		activity.sendCommand(8, 0);
	}
}
