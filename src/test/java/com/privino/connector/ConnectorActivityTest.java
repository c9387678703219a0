/*
 * Robolectric tests of the connector screen, built on AppTest's launch, connect and await. Each
 * test sets up the Wi-Fi, Bluetooth or settings shadows and opens the activity. It then acts as
 * the user through menu items and dialog buttons, or as a PC through PcClient, and checks the
 * texts, visibilities and dialogs that follow. Dialogs are read through dialog(), so a test awaits
 * one before reading its message or tapping a button.
 */
package com.privino.connector;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Adapter;

import com.privino.connector.handler.PcClient;
import com.privino.connector.handler.WifiPeer;
import com.privino.mefconnector.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

public class ConnectorActivityTest extends AppTest {

	/**
	 * Returns the newest alert only while it is showing. A dismissed dialog therefore reads as
	 * null, and await(() -> dialog() != null) waits for the next one to appear.
	 */
	static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	@Test
	public void wifiScreenShowsTheAddressAndTheMenuSwitchesScreens() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.0.7"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		ConnectorActivity activity = launch();
		assertEquals("192.168.0.7", activity.userView.getText().toString());

		shadowOf(activity).clickMenuItem(ConnectorActivity.MENU_BLUETOOTH);
		assertEquals(app.getString(R.string.con_hint_bt), activity.hintView.getText().toString());
		// ADB_ENABLED is set to "0" before the USB item is tapped, so the USB screen shows the
		// debugging-off text rather than USB instructions.
		Settings.Global.putString(app.getContentResolver(), Settings.Global.ADB_ENABLED, "0");
		shadowOf(activity).clickMenuItem(ConnectorActivity.MENU_USB);
		assertEquals(app.getString(R.string.con_usb_debugging_off), activity.userView.getText().toString());
		shadowOf(activity).clickMenuItem(ConnectorActivity.MENU_WIFI);
		assertEquals(app.getString(R.string.con_hint_wifi), activity.hintView.getText().toString());
	}

	@Test
	public void wifiOffAsksToOpenTheSettings() throws Exception {
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		ConnectorActivity activity = launch();
		assertEquals(app.getString(R.string.con_open_wifidisabled), shadowOf(dialog()).getMessage().toString());
		// Tapping the positive button must finish the activity and leave an intent for the
		// wireless settings as the next started activity.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(activity::isFinishing);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void userAllowsAWifiClientThatAsksToPair() throws Exception {
		launch();
		// The command server is moved onto a WifiPeer, so this PC's connection reports a LAN
		// address rather than loopback.
		PcClient pc = WifiPeer.install(service.serviceState).connect();
		// authorize answers "0" at once; the user's decision comes later through the dialog, whose
		// message must hold the name and code.
		assertEquals(asList("0"), pc.call("authorize", "Laptop", "4711"));
		await(() -> dialog() != null);
		assertTrue(shadowOf(dialog()).getMessage().toString().matches(".*Laptop.*4711"));
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		await(() -> true);
		assertEquals(asList("5"), pc.call("clipboard"));

		// A second request with a new code opens a new dialog; allowing it sends an unsolicited
		// message whose first value is "guid" before clipboard answers "0".
		assertEquals(asList("0"), pc.call("authorize", "Laptop", "4712"));
		await(() -> dialog() != null);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> true);
		assertEquals("guid", pc.read().get(0));
		assertEquals(asList("0"), pc.call("clipboard", "allowed"));
	}

	@Test
	public void pcStateShowsOnTheScreen() throws Exception {
		ConnectorActivity activity = launch();
		PcClient pc = connect();
		// The message waiting after connect is read first, so each later call's read gets that
		// call's own reply.
		pc.read();
		pc.call("hello", "MyPC", "Windows 11");
		// The status text shows the PC's name and system on two lines, and the hint stays visible
		// until "state" "5" makes the status start with the connected text and hides both hints.
		await(() -> activity.statusView.getText().toString().contains("MyPC\nWindows 11"));
		assertEquals(View.VISIBLE, activity.hintView.getVisibility());
		pc.call("state", "5");
		await(() -> activity.statusView.getText().toString().startsWith(app.getString(R.string.con_state_connected)));
		assertEquals(View.INVISIBLE, activity.hintView.getVisibility());
		assertEquals(View.INVISIBLE, activity.hintLinkView.getVisibility());
	}

	@Test
	public void clipboardHistoryListsTheTextsThePcSet() throws Exception {
		ConnectorActivity activity = launch();
		// The history button starts disabled and is enabled only once the PC has set clipboard
		// text.
		assertTrue(!activity.historyButton.isEnabled());
		PcClient pc = connect();
		pc.read();
		pc.call("clipboard", "alpha");
		pc.call("clipboard", "beta");
		await(() -> activity.historyButton.isEnabled());
		activity.historyButton.performClick();
		await(() -> dialog() != null);
		Adapter items = shadowOf(dialog()).getAdapter();
		assertEquals(2, items.getCount());
		// The history dialog lists the texts in the order the PC set them, and switching to the
		// USB screen leaves the button enabled.
		assertEquals(asList("alpha", "beta"), asList(items.getItem(0), items.getItem(1)));
		shadowOf(activity).clickMenuItem(ConnectorActivity.MENU_USB);
		assertTrue(activity.historyButton.isEnabled());
	}

	@Test
	public void bluetoothOffIsReportedOnceTheScreenIsUp() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		launch();
		// The Bluetooth-off dialog is awaited rather than read right after launch, because it
		// appears only after the screen is up.
		await(() -> dialog() != null);
		assertEquals(app.getString(R.string.con_bt_disabled), shadowOf(dialog()).getMessage().toString());
	}
}
