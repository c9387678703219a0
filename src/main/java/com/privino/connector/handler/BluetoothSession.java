/*
 * Runs a command session over an accepted Bluetooth socket, using the socket's streams and
 * reporting protocol version 4; it counts as authorized from construction.
 */
package com.privino.connector.handler;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class BluetoothSession extends CommandHandler {

	BluetoothSocket socket;
	CloseableRegistry registry;

	public BluetoothSession(BluetoothSocket socket, Command command, CloseableRegistry registry) {
		super(command);
		this.socket = socket;
		this.registry = registry;
		setAuthorized(true);
	}

	@Override
	protected InputStream openInputStream() throws IOException {
		return socket.getInputStream();
	}

	@Override
	protected OutputStream openOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	@Override
	protected void onStreamClosed() {
		// SseListener registers each socket before creating this session, and this unregister ends
		// that pairing when the stream closes.
		registry.unregister(socket);
	}

	@Override
	protected int getProtocolVersion() {
		return 4;
	}

}
