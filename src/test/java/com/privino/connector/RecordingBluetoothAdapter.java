/*
 * A Robolectric Bluetooth adapter shadow that records each RFCOMM listening socket it creates,
 * keyed by service UUID, so tests can find and connect to it.
 */
package com.privino.connector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test shadow: Robolectric's adapter, which also keeps each listening socket by its UUID so that
 * a test can connect a device to it.
 */
@Implements(BluetoothAdapter.class)
public class RecordingBluetoothAdapter extends ShadowBluetoothAdapter {

	/**
	 * Shared by every test in the process; listening again on a UUID replaces the earlier entry.
	 */
	static final Map<UUID, BluetoothServerSocket> listening = new ConcurrentHashMap<>();

	@Implementation
	@Override
	protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
		// The socket is still created by Robolectric's adapter; it is only recorded before being
		// returned.
		BluetoothServerSocket socket = super.listenUsingRfcommWithServiceRecord(name, uuid);
		listening.put(uuid, socket);
		return socket;
	}
}
