/*
 * Listens on a Bluetooth RFCOMM server socket under a fixed service name and UUID. For each
 * accepted socket it registers the socket and starts a BluetoothTransport on its own thread when
 * the worker's sink reports active; otherwise it closes the socket. The loop runs until accept
 * throws, and any other failure, including a failure to listen, is printed.
 */
package com.privino.connector.handler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

class ObexListener implements Runnable {

	CloseableRegistry registry;
	private BluetoothAdapter adapter;
	private ConnectionWorker worker;

	public ObexListener(BluetoothAdapter adapter, ConnectionWorker worker, CloseableRegistry registry) {
		this.adapter = adapter;
		this.worker = worker;
		this.registry = registry;
	}
	
	@Override
	public void run() {
		try {
			BluetoothServerSocket serverSocket = adapter.listenUsingRfcommWithServiceRecord("MOBILedit! OBEX connection", UUID.fromString("00001106-0000-1000-8000-00805F9B34FB"));
			for (;;) {
				try {
					BluetoothSocket socket = serverSocket.accept();
					if (socket != null) {
						if (worker.createSink().isActive()) {
							registry.register(socket);
							BluetoothTransport session = new BluetoothTransport(socket, worker, registry);
							(new Thread(session, "MEConnector BT OBEX server")).start();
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
