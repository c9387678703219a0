package com.privino.connector;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import com.privino.connector.handler.BluetoothFacade;

/**
 * Holds the connection state and its servers; screens talk to it through a Messenger.
 */
public class ConnectorService extends Service {

	ConnectorService2 serviceState;
	Messenger messenger;

	@Override
	public void onCreate() {
		super.onCreate();
		messenger = new Messenger(new ServiceMessageHandler(this));
		serviceState = new ConnectorService2();
		serviceState.attach(this);
		BluetoothFacade.startWorker(serviceState);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onDestroy() {
		serviceState.stopServer();
		BluetoothFacade.stopServer();
		serviceState.detach();
		serviceState.timer.cancel();
		super.onDestroy();
	}
}
