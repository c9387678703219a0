package com.privino.connector;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

class MessengerServiceConnection implements ServiceConnection {
	final ConnectorActivity activity;
	
	MessengerServiceConnection(ConnectorActivity activity) {
		this.activity = activity;
	}

	// Called when the connection with the service is established
	public void onServiceConnected(ComponentName className, IBinder service) {
		// Set before the calls below, which talk to the service.
		activity.serviceMessenger = new Messenger(service);

		// We want to monitor the service for as long as we are connected to it.
		activity.sendCommand(1, 0);
		// restart service
		activity.restartService();
	}

	// Called when the connection with the service disconnects unexpectedly
	public void onServiceDisconnected(ComponentName className) {
		// Set to null only on an unexpected disconnect. The binding itself stays requested.
		activity.serviceMessenger = null;
		Log.i("MainActivityBase", "onServiceDisconnected " + className.getClassName());
	}
}
