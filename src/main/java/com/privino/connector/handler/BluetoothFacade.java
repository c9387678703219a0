/*
 * Static entry point to the Bluetooth functions; each call first checks with Class.forName that
 * BluetoothServers can be loaded, so callers get a fallback result instead of an exception.
 * Failures, including exceptions from the BluetoothServers calls themselves, map to null, false or
 * 5, and success maps to the returned value or 0. startWorker stores the created server object in
 * worker, and startServer and stopServer do nothing until that has succeeded.
 */
package com.privino.connector.handler;

import android.util.Log;

public class BluetoothFacade {

	static Command worker = null;
	
	public static Iterable getPairedDevices() {
		try {
			Class.forName("com.privino.connector.handler.BluetoothServers");
			return BluetoothServers.getPairedDevices();
		} catch(Exception e) {
			return null;
		}
	}
	
	public static boolean startWorker(ConnectionWorker worker) {
		try {
			Class.forName("com.privino.connector.handler.BluetoothServers");
			Log.d("","bt found");
			BluetoothFacade.worker = new BluetoothServers(worker);
			Log.d("","bt initialized");
			return true;
		} catch(Exception e) {
			Log.d("","bt not found");
			return false;
		}
	}

	public static int enableBluetooth() {
		try {
			Class.forName("com.privino.connector.handler.BluetoothServers");
			BluetoothServers.enableAdapter();
			return 0;
		} catch(Exception e) {
			return 5;
		}
	}

	public static int disableBluetooth() {
		try {
			Class.forName("com.privino.connector.handler.BluetoothServers");
			BluetoothServers.disableAdapter();
			return 0;
		} catch(Exception e) {
			return 5;
		}
	}
	
	public static Boolean isBluetoothEnabled() {
		try {
			Class.forName("com.privino.connector.handler.BluetoothServers");
			return BluetoothServers.isAdapterEnabled();
		} catch(Exception e) {
			return null;
		}
	}
	
	public static void startServer() {
		if (worker != null) {
			worker.start();
		}
	}
	
	public static void stopServer() {
		if (worker != null) {
			worker.stop();
		}
	}
	
}
