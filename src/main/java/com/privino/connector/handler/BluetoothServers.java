/*
 * Runs the Bluetooth listeners and keeps the closeables they register so that stop can close them.
 * When the adapter is on, the constructor starts the SseListener and ObexListener threads;
 * otherwise it reports Bluetooth off through the worker's sink. Static helpers wrap the default
 * adapter to list paired devices and switch it on or off. OBEX start and stop do nothing here.
 */
package com.privino.connector.handler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

// Looked up by name in BluetoothFacade to detect Bluetooth support
class BluetoothServers extends Command implements CloseableRegistry {

	private final Vector closeables = new Vector();
	Thread serverThread;
	Thread listenerThread;
	private BluetoothAdapter adapter;

	BluetoothServers(ConnectionWorker worker) {
		super(worker);
		adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter.isEnabled()) {
			start();
			startObex();
		} else {
			getConnection().createSink().reportBluetoothOff();
		}
	}
	
	static Iterable getPairedDevices() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> bonded = adapter.getBondedDevices();
		Iterator<BluetoothDevice> devices = bonded.iterator();
		// Each bonded device becomes a DeviceInfo with bond state, address and name, which the
		// btdevices command writes out.
		Vector items = new Vector(bonded.size());
		while (devices.hasNext()) {
			BluetoothDevice item = devices.next();
			DeviceInfo info = new DeviceInfo();
			info.bondState = item.getBondState();
			info.address = item.getAddress();
			info.name = item.getName();
			items.add(info);
		}
		return items;
	}
	
	static boolean isAdapterEnabled() {
		return BluetoothAdapter.getDefaultAdapter().isEnabled();
	}

	static boolean enableAdapter() {
		return BluetoothAdapter.getDefaultAdapter().enable();
	}

	static boolean disableAdapter() {
		return BluetoothAdapter.getDefaultAdapter().disable();
	}
	
	@Override
	public void register(Closeable closeable) {
		closeables.add(closeable);
	}

	@Override
	public void unregister(Closeable closeable) {
		// The closeable is removed and then closed, and a null closeable is only removed.
		closeables.removeElement(closeable);
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {;}
		}
	}
	
	@Override
	void start() {
		// Both threads start only once; a non-null serverThread means the listeners are already
		// running.
		if (serverThread == null) {
			serverThread = new Thread(new SseListener(adapter, this, this));
			serverThread.start();

			listenerThread = new Thread(new ObexListener(adapter, getConnection(), this));
			listenerThread.start();
		}
	}

	@Override
	void stop() {
		if (serverThread != null) {
			// Closing every registered stream first makes threads blocked on them return, so the
			// interrupts and joins that follow can finish.
			synchronized (closeables) {
				for (Iterator i = closeables.iterator(); i.hasNext(); ) {
					Closeable closeable = (Closeable) i.next();
					if (closeable != null) {
						try {
							closeable.close();
						} catch (IOException e) {;}
					}
				}
				closeables.clear();
			}

			try {
				listenerThread.interrupt();
				// Each join waits at most 1000 ms, and the field is cleared even if the thread is
				// still running.
				listenerThread.join(1000);
			} catch (Exception e) {;}
			listenerThread = null;
			serverThread.interrupt();
			try {
				serverThread.join(1000);
			} catch (InterruptedException e) {;}
			serverThread = null;
			listenerThread = null;
		}
	}

	@Override
	int getObexPort() {
		// No OBEX port is offered over Bluetooth, so the obex command replies with -1.
		return -1;
	}

	@Override
	void startObex() {
	}

	@Override
	void stopObex() {
	}
	
}
