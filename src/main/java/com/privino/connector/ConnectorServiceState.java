/*
 * Keeps the connection's current fields and pushes them to registered client Messengers as
 * ConnectorStatus parcels. pushStatus sends a full type 1 snapshot, and the other types carry a
 * single value. Changes to the client list and all sending are synchronized on this object, and a
 * timer ticks every second from construction.
 */
package com.privino.connector;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.privino.connector.handler.ConnectionWorker;
import com.privino.connector.handler.ReportSink;

import java.util.Iterator;
import java.util.Timer;
import java.util.Vector;

/**
 * Holds pairing state and pushes it to registered client messengers. Its ReportSink calls
 * update fields and broadcast.
 */
public class ConnectorServiceState extends ConnectionWorker implements ReportSink {
	
	String pcName;
	String pin = "";
	String info = "";
	int mode = 0;
	int option = 0;
	/**
	 * Starts at 1, and setState stores 0 only when the ADB setting reads "0".
	 */
	int state = 1;
	/**
	 * A raw Vector of Messenger, accessed here only inside methods synchronized on this object.
	 */
	Vector clients = new Vector();
	int idleCount = 0;
	Timer timer;

	ConnectorServiceState() {
		IdleTimerTask task = new IdleTimerTask(this);
		timer = new Timer();
		// First tick after 1 s, then one tick every 1 s. IdleTimerTask counts the ticks.
		timer.schedule(task, 1000, 1000);
	}

	synchronized void broadcastHistory() {
		if (!clients.isEmpty()) {
			// Code 1: IncomingMessageHandler reads this as a RecentLog under "CH".
			Message msg = Message.obtain(null, 1);
			Bundle b = new Bundle();
			b.putParcelable("CH", history);
			msg.setData(b);
			// A RemoteException from one client is printed, and the remaining clients are still
			// sent the message.
			for (Iterator i = clients.iterator(); i.hasNext();) {
				Messenger client = (Messenger) i.next();
				try {
					client.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void showResult(int v) {
		// Type 6 puts the value in mode, and ConnectorActivity shows it as a toast.
		broadcastStatus(new ConnectorStatus(6,
				0, v, 0, 0, "", "", ""));

	}

	public void setMode(int mode, int option) {
		this.mode = mode;
		this.option = option;
		pushStatus();
	}

	synchronized void addClient(Messenger messenger) {
		// Null and duplicate messengers are ignored, so a client gets the initial status only
		// once.
		if (messenger != null && !clients.contains(messenger)) {
			clients.add(messenger);
			// send current status to new client
			setHistorySize( getHistory().size() );
			pushStatus();
		}
	}

	synchronized void broadcastStatus(ConnectorStatus status) {
		if (!clients.isEmpty()) {
			// Code 0: IncomingMessageHandler reads this as a ConnectorStatus under "CM".
			Message msg = Message.obtain(null, 0);
			Bundle b = new Bundle();
			b.putParcelable("CM", status);
			msg.setData(b);
			for (Iterator i = clients.iterator(); i.hasNext();) {
				Messenger client = (Messenger) i.next();
				try {
					client.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void setPin(String v) {
		// Only stores the PIN. Clients see it on the next status push.
		pin = v;
	}

	public void requestAuthorization(String pcName, String pin) {
		Log.i("CWFS", "requestAuthorizePc(" + pcName + "," + pin + ")");
		// broadcast request to UI
		this.pin = pin;
		// Type 3 carries the PIN and the PC name; the stored pcName is left as it was.
		broadcastStatus(new ConnectorStatus(3,
				0, 0, 0, 0, pin, pcName, ""));
	}

	public synchronized void setState(int v) {
		// If the ADB setting is "0", values below 4 become 0. Otherwise 0 becomes 1. Example: 2
		// becomes 0 when the setting is "0" and stays 2 when it is not.
		if ("0".equals( Settings.Secure.getString(getContentResolver(), Settings.Secure.ADB_ENABLED) ) && v < 4) {
			v = 0;
		}
		else if (v == 0) {
			v = 1;
		}
		
		state = v;
		// Each state update restarts the idle count used by IdleTimerTask.
		idleCount = 0;
		pushStatus();
	}

	synchronized void removeClient(Messenger messenger) {
		if (messenger != null) {
			clients.remove(messenger);
		}
	}

	public void setInfo(String name) {
		info = name;
		pushStatus();
	}

	public boolean isActive() {
		// Always true.
		return true;
	}

	/**
	 * Sends every current field at once. The sending itself is synchronized in broadcastStatus.
	 */
	void pushStatus() {
		// allowed is read from getAllowedConnections at the moment of sending.
		broadcastStatus(new ConnectorStatus(1,
				state, mode, option, getAllowedConnections(),
				pin, pcName, info));
	}

	public void setHistorySize(int v) {
		broadcastStatus(new ConnectorStatus(4, v, 0, 0, 0,
				"", "", ""));

	}

	public void setPcName(String line) {
		pcName = line;
		pushStatus();
	}

	/**
	 * Every command name is ignored here.
	 */
	public void onCommand(String line) {

	}

	public ReportSink createSink() {
		return this;
	}

	public void reportBluetoothOff() {
		// Type 2 carries no values, and ConnectorActivity answers it with an alert.
		broadcastStatus(new ConnectorStatus(2, 0, 0, 0, 0,
				"", "", ""));

	}

}
