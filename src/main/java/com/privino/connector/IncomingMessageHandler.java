/*
 * Activity-side handler for messages from the connector service: it unpacks a status or history
 * log from the message bundle and hands it to the activity, and any other code goes to the base
 * Handler.
 */
package com.privino.connector;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;

@SuppressLint("HandlerLeak")
class IncomingMessageHandler extends android.os.Handler {
	final ConnectorActivity activity;
	
	IncomingMessageHandler(ConnectorActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		Bundle b = msg.getData();
		// These codes match ConnectorServiceState: 0 carries a ConnectorStatus under "CM", and 1
		// carries a RecentLog under "CH".
		switch (msg.what) {
		case 0:
			// The class loader must be set before getParcelable so the bundle can rebuild the
			// app's own Parcelable type.
			b.setClassLoader(ConnectorStatus.class
					.getClassLoader());
			ConnectorStatus cm = b.getParcelable("CM");
			activity.handleMessage(cm);
			break;

		case 1:
			b.setClassLoader(com.privino.connector.handler.RecentLog.class
					.getClassLoader());
			com.privino.connector.handler.RecentLog ch = b
					.getParcelable("CH");
			activity.showHistoryDialog(ch);
			break;
			
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
