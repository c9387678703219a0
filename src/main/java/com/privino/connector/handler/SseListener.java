/*
 * Listens on a Bluetooth RFCOMM server socket and, while the sink reached through the command's
 * getConnection reports active, starts a BluetoothSession thread for each accepted socket;
 * otherwise it closes the socket. The server socket and each accepted socket are registered with
 * the registry, and each session unregisters its socket when its stream closes. The loop ends once
 * accept throws.
 */
package com.privino.connector.handler;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

@TargetApi(5)
class SseListener implements Runnable {

	BluetoothAdapter adapter;
	CloseableRegistry registry;
	Command connection;

	public SseListener(BluetoothAdapter adapter, Command connection,
			CloseableRegistry registry) {
		this.connection = connection;
		this.adapter = adapter;
		this.registry = registry;
	}

	@Override
	public void run() {
		try {
			BluetoothServerSocket serverSocket = adapter.listenUsingRfcommWithServiceRecord("MOBILedit! connection", UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			registry.register(serverSocket);
			for (;;) {
				try {
					BluetoothSocket socket = serverSocket.accept();
					if (socket != null) {
						if (connection.getConnection().createSink().isActive()) {
							registry.register(socket);
							BluetoothSession session = new BluetoothSession(socket, connection, registry);
							(new Thread(session, "MEConnector BT SSE server")).start();
						} else {
							socket.close();
						}
					}
				} catch (IOException e) {
					// server socket closed or adapter gone
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
