package com.privino.connector.handler;

import android.util.Log;

public class BluetoothFacade {

	static Command worker = null;
	
	public static Iterable getPairedDevices() {
		try {
			Class.forName("com.privino.connector.handler.d");
			return d.getPairedDevices();
		} catch(Exception e) {
			return null;
		}
	}
	
	public static boolean startWorker(ConnectionWorker worker) {
		try {
			Class.forName("com.privino.connector.handler.d");
			Log.d("","bt found");
			BluetoothFacade.worker = new d(worker);
			Log.d("","bt initialized");
			return true;
		} catch(Exception e) {
			Log.d("","bt not found");
			return false;
		}
	}

	public static int enableBluetooth() {
		try {
			Class.forName("com.privino.connector.handler.d");
			d.enableAdapter();
			return 0;
		} catch(Exception e) {
			return 5;
		}
	}

	public static int disableBluetooth() {
		try {
			Class.forName("com.privino.connector.handler.d");
			d.disableAdapter();
			return 0;
		} catch(Exception e) {
			return 5;
		}
	}
	
	public static Boolean isBluetoothEnabled() {
		try {
			Class.forName("com.privino.connector.handler.d");
			return d.isAdapterEnabled();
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
