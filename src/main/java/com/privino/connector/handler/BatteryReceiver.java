/*
 * Copies the battery level, scale and plug state from each battery broadcast into the worker's
 * fields, using 0, 100 and 0 when an extra is missing; ConnectionWorker.attach registers it for
 * ACTION_BATTERY_CHANGED.
 */
package com.privino.connector.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

class BatteryReceiver extends BroadcastReceiver {

	final ConnectionWorker worker;

	BatteryReceiver(ConnectionWorker worker) {
		this.worker = worker;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		worker.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		worker.batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		worker.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
	}

}
