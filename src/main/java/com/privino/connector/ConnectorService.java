/*
 * Bound service that owns one ConnectorServiceState and exposes a Messenger whose handler
 * processes the screens' commands. onCreate builds the Messenger and then the state. onDestroy
 * stops the IP and Bluetooth servers, detaches the state and cancels its timer.
 */
package com.privino.connector;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.privino.connector.handler.BluetoothFacade;

/**
 * Holds the connection state and its servers; screens talk to it through a Messenger.
 */
public class ConnectorService extends Service {

	ConnectorServiceState serviceState;
	Messenger messenger;
	boolean bluetoothStarted;

	@Override
	public void onCreate() {
		super.onCreate();
		messenger = new Messenger(new ServiceMessageHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The Bluetooth worker reports "Bluetooth off" to the registered screens, so it
				// is created once the first screen has registered (command 1).
				if (msg.what == 1 && !bluetoothStarted) {
					bluetoothStarted = true;
					BluetoothFacade.startWorker(serviceState);
				}
			}
		});
		serviceState = new ConnectorServiceState();
		serviceState.attach(this);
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
		// Cancelling the timer stops the IdleTimerTask ticks that the ConnectorServiceState
		// constructor scheduled.
		serviceState.timer.cancel();
		super.onDestroy();
	}
}
