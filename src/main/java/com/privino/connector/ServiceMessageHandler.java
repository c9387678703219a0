/*
 * Service-side dispatcher for client commands: each code calls one ConnectorServiceState method,
 * taking its argument from arg1, replyTo or the bundle. All codes except 3 are dropped while
 * serviceState is null; code 3 starts the Bluetooth server through BluetoothFacade directly.
 */
package com.privino.connector;

import android.annotation.SuppressLint;
import android.os.Message;

import com.privino.connector.handler.BluetoothFacade;

@SuppressLint("HandlerLeak")
class ServiceMessageHandler extends android.os.Handler {
	
	final ConnectorService service;
	
	ServiceMessageHandler(ConnectorService service) {
		this.service = service;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// replyTo is the sending client's Messenger, added by code 1 and removed by code 2.
			if (service.serviceState != null)
				service.serviceState.addClient(msg.replyTo);
			break;
		case 2:
			if (service.serviceState != null)
				service.serviceState.removeClient(msg.replyTo);
			break;
		case 5:
			if (service.serviceState != null){
				service.serviceState.setAllowedConnections(msg.arg1);
			}
			break;
		case 8:
			if (service.serviceState != null)
				service.serviceState.broadcastHistory();
			break;
		case 6:
			if (service.serviceState != null)
				service.serviceState.startServer();
			break;
		case 7:
			if (service.serviceState != null)
				service.serviceState.stopServer();
			break;
		case 4:
			// Any nonzero arg1 means allowed and 0 means denied.
			if (service.serviceState != null)
				service.serviceState.onAuthorizationResult(msg.arg1 != 0);
			break;
		case 9:
			// Bundle.getString yields null when result_filename is absent.
			if (service.serviceState != null)
				service.serviceState.forwardStatus(msg.arg1, msg.getData().getString(
						"result_filename"));
			break;
		case 3:
			BluetoothFacade.startServer();
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
