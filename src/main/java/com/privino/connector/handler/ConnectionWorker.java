/*
 * Abstract base that binds the connector to an Android Context. attach registers signal, battery
 * and SMS-sent listeners on that context and builds a fresh IpServers on three ports read from
 * string resources; detach unregisters the listeners. BatteryReceiver writes battery state back
 * into this object's fields, and status messages, SMS results and authorization changes are passed
 * on to the server as SSE messages. attach does not start the server, so startServer must follow
 * it, and subclasses supply the ReportSink through createSink.
 */
package com.privino.connector.handler;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;

import com.privino.connector.AuthorizationListener;
import com.privino.mefconnector.R;

public abstract class ConnectionWorker implements AuthorizationListener {

	BroadcastReceiver batteryReceiver;
	BroadcastReceiver smsSentReceiver;
	Context context;
	/**
	 * Written by BatteryReceiver on each battery broadcast.
	 */
	int batteryLevel;
	int batteryScale;
	int signalLevel = 99;
	int signalScale = 32;
	int plugged;
	PhoneStateListener phoneListener;
	public int sessionCount;
	IpServers server;
	public int retryCount;
	public int flags;
	/**
	 * Keeps at most the 10 most recent entries.
	 */
	protected RecentLog history = new RecentLog();

	public ConnectionWorker() {
		Log.i("ConnectionWorker", "new");
	}
	
	public void forwardStatus(int code, String message) {
		if (server != null) {
			server.sendSseMessage(code, message);
		}
	}

	/**
	 * Calling attach again with a new context first unregisters everything from the old one. This
	 * matters because each listener is only created when its field is null.
	 */
	public synchronized void attach(Context context) {
		if (this.context != null) {
			detach();
		}
		this.context = context;
		if (phoneListener == null) {
			try {
				// PhoneSignalListener is used when it can be loaded; any exception falls back to
				// BasicSignalListener.
				Class.forName("com.privino.connector.handler.PhoneSignalListener");
				phoneListener = new PhoneSignalListener(this);
			} catch (Exception e) {
				phoneListener = new BasicSignalListener(this);
			}
			((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE))
				.listen(phoneListener,
						PhoneStateListener.LISTEN_SIGNAL_STRENGTHS |
						PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
		}
		if (batteryReceiver == null) {
			batteryReceiver = new BatteryReceiver(this);
			this.context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
		if (smsSentReceiver == null) {
			smsSentReceiver = new SmsSentReceiver(this);
			this.context.registerReceiver(
					smsSentReceiver,
					new IntentFilter("com.privino.connector.SMS_SENT"));
		}
	    // The previous server is stopped before it is replaced. Integer.decode throws
	    // NumberFormatException if a port resource is not a number.
	    stopServer();
	    server = new IpServers(
	    		this, 
	    		Integer.decode(this.context.getString(R.string.service_port_low)),
	    		Integer.decode(this.context.getString(R.string.service_port_high)),
	    		Integer.decode(this.context.getString(R.string.service_port_obex)));
	}

	@Override
	public void onAuthorizationResult(boolean authorized) {
		if (server != null) {
			server.setSseEnabled(authorized);
		}
	}

	/**
	 * type is a bit mask and any shared bit allows it: with allowed 0b101, type 0b010 is blocked
	 * and type 0b100 is not.
	 */
	boolean isBlocked(int type) {
		return (getAllowedConnections() & type) == 0;
	}

	public abstract ReportSink createSink();
	
	public void setAllowedConnections(int value) {
		Log.i("ConnectionWorker", "setAllowedConnection:"+String.valueOf(value));
		// ConnectionCounter.allowed is static, so the value is shared by every worker in the
		// process.
		ConnectionCounter.allowed = value;
	}
	
	public Context getContext() {
		return context;
	}
	
	void setApiLevel(int level) {
		if (server != null) {
			server.setApiLevel(level);
		}
	}
	
	public ContentResolver getContentResolver() {
		return context.getContentResolver();
	}

	public RecentLog getHistory() {
		return history;
	}
	
	public ClipboardManager getClipboard() {
		return (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/**
	 * Only unregisters the listeners; context stays set and the server keeps running.
	 */
	public void detach() {
		if (context != null) {
			if (batteryReceiver != null) {
				context.unregisterReceiver(batteryReceiver);
				batteryReceiver = null;
			}
			if (smsSentReceiver != null) {
				context.unregisterReceiver(smsSentReceiver);
				smsSentReceiver = null;
			}
			if (phoneListener != null) {
				((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
					.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
				phoneListener = null;
			}
		}
	}

	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	public void startServer() {
		if (server != null) {
			server.start();
		} else {
			Log.e("", "mServer == null");
		}
	}

	public int getAllowedConnections() {
		return ConnectionCounter.allowed;
	}
	
	public String getPackageName() {
		return getContext().getPackageName();
	}
	
	/**
	 * Falls back to "0.0.1" when the package lookup throws.
	 */
	public String getVersionName() {
		String packageName = getPackageName();
		String version = "0.0.1";
		try {
			PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(packageName, 0);
			version = packageInfo.versionName;
		} catch (Exception e) {
		}
		return version;
	}
	
	public int getVersionCode() {
		return 0;
	}
}
