/*
 * Launcher activity that binds ConnectorService, shows one connection panel at a time and displays
 * the status the service sends back. Commands go out through sendCommand with incomingMessenger as
 * replyTo, so replies reach IncomingMessageHandler and then handleMessage. The current
 * ConnectorPanel gets onPause on pause and on menu switches, and is set up again by showPanel on
 * resume. initViews must run after a panel sets its layout, because handleMessage writes into the
 * views it finds.
 */
package com.privino.connector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privino.connector.handler.RecentLog;
import com.privino.mefconnector.R;

/**
 * The launcher screen: one panel per transport (Wi-Fi, Bluetooth, USB), fed by ConnectorService's
 * status messages.
 */
public class ConnectorActivity extends Activity implements AuthorizationListener {

	static final int MENU_WIFI = 1;
	static final int MENU_BLUETOOTH = 2;
	static final int MENU_USB = 3;

	Messenger serviceMessenger;
	final Messenger incomingMessenger = new Messenger(new IncomingMessageHandler(this));
	final MessengerServiceConnection connection = new MessengerServiceConnection(this);
	/**
	 * The Wi-Fi panel is shown first, and the options menu replaces it.
	 */
	ConnectorPanel panel = new WifiPanel();

	TextView userView;
	TextView hintView;
	TextView hintLinkView;
	TextView statusView;
	View historyButton;
	int historySize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// sendCommand drops every command while serviceMessenger is null, so nothing reaches the
		// service before the connection sets it.
		bindService(new Intent(this, ConnectorService.class), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showPanel();
	}

	@Override
	protected void onPause() {
		panel.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Command 2 is sent before unbinding, while serviceMessenger may still be set.
		sendCommand(2, 0);
		unbindService(connection);
		super.onDestroy();
	}

	void showPanel() {
		// On the first resume the service may not be bound yet, so the restart commands are
		// skipped rather than dropped by sendCommand.
		if (serviceMessenger != null) {
			restartService();
		}
		panel.setup(this);
		panel.onResume(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_WIFI, Menu.NONE, R.string.menu_wifi);
		menu.add(Menu.NONE, MENU_BLUETOOTH, Menu.NONE, R.string.menu_bluetooth);
		menu.add(Menu.NONE, MENU_USB, Menu.NONE, R.string.menu_usb);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ConnectorPanel next;
		switch (item.getItemId()) {
		case MENU_WIFI:
			next = new WifiPanel();
			break;
		case MENU_BLUETOOTH:
			next = new BluetoothPanel();
			break;
		case MENU_USB:
			// USB goes through the factory so that the API-level choice of settings check applies.
			next = AdbConnectionHandler.create();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		// The old panel gets onPause before it is replaced, which matches the onResume it got in
		// showPanel.
		panel.onPause(this);
		panel = next;
		showPanel();
		return true;
	}

	void initViews() {
		userView = (TextView) findViewById(R.id.user);
		hintView = (TextView) findViewById(R.id.hint);
		hintLinkView = (TextView) findViewById(R.id.hint_link);
		statusView = (TextView) findViewById(R.id.status);
		historyButton = findViewById(R.id.clipboard_history);
		historyButton.setOnClickListener(new ActivityClickListener(this));
		// The service sends the history's size once: a panel inflated again keeps what it said.
		historyButton.setEnabled(historySize > 0);
	}

	/**
	 * Sends a command to the service while bound; replies come back to this screen.
	 */
	void sendCommand(int what, int arg1) {
		if (serviceMessenger == null) {
			return;
		}
		Message msg = Message.obtain(null, what, arg1, 0);
		msg.replyTo = incomingMessenger;
		try {
			serviceMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Allows Wi-Fi connections and starts the command and Bluetooth servers.
	 */
	void restartService() {
		sendCommand(5, 2);
		sendCommand(6, 0);
		sendCommand(3, 0);
	}

	void sendStop() {
		sendCommand(7, 0);
	}

	void sendPause() {
		sendCommand(5, 0);
	}

	void handleMessage(ConnectorStatus status) {
		switch (status.type) {
		case 1:
			// State 0 maps to the ADB-off text, 1 to waiting and any other value to connected; for
			// example, state 2 shows the connected text.
			int state = status.state == 0 ? R.string.con_state_adb_off
					: status.state == 1 ? R.string.con_state_waiting : R.string.con_state_connected;
			String text = getString(state);
			// Non-empty PC name and info are each added on their own line; for example, name "PC"
			// and empty info give the state text plus a newline and "PC".
			for (String part : new String[] {status.pcName, status.info}) {
				text += part == null || part.length() == 0 ? "" : "\n" + part;
			}
			statusView.setText(text);
			panel.onStateChanged(this, status.state);
			break;
		case 2:
			new AlertDialog.Builder(this).setMessage(R.string.con_bt_disabled)
					.setPositiveButton(R.string.btn_ok, new EmptyDialogListener(this)).show();
			break;
		case 3:
			// PairingDialog gets the PIN and the PC name, and the activity is passed as its
			// AuthorizationListener.
			runOnUiThread(new PairingDialog(this, this, status.pin, status.pcName));
			break;
		case 4:
			// The size travels in state. It is kept so that initViews can restore the button after
			// a new layout is inflated.
			historySize = status.state;
			historyButton.setEnabled(historySize > 0);
			break;
		case 6:
			// The value travels in mode and is shown as plain number text.
			Toast.makeText(this, String.valueOf(status.mode), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	public void onAuthorizationResult(boolean allowed) {
		// The user's choice goes back as command 4, with arg1 1 for allowed and 0 for denied.
		sendCommand(4, allowed ? 1 : 0);
	}

	void showHistoryDialog(RecentLog log) {
		new AlertDialog.Builder(this).setTitle(R.string.con_clipboard_title)
				.setAdapter(new ClipboardAdapter(this, log, getLayoutInflater()), null)
				.setPositiveButton(R.string.btn_ok, new DismissOnClickListener()).show();
	}
}
