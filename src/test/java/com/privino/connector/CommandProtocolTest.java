package com.privino.connector;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.SmsManager;

import com.privino.connector.handler.PcClient;
import com.privino.connector.handler.WifiPeer;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowTelephony;

import java.io.EOFException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommandProtocolTest extends AppTest {

	@Test
	public void usbClientGetsItsGuidAndAnswers() throws Exception {
		PcClient pc = connect();
		List<Object> guid = pc.read();
		assertEquals("guid", guid.get(0));
		assertEquals(36, guid.get(1).toString().length());
		assertEquals(asList("0", "1", "1.0", "0"), pc.call("hello", "MyPC", "Windows"));
		assertEquals("MyPC", service.serviceState.pcName);
		assertEquals("Windows", service.serviceState.info);
		assertEquals(asList("0"), pc.call("state", "5"));
		assertEquals(5, service.serviceState.state);
		assertEquals(asList("0"), pc.call("mode", "3", "4"));
		assertEquals(4, service.serviceState.option);
		assertEquals(asList("0"), pc.call("pin", "1234"));
		assertEquals("1234", service.serviceState.pin);
		assertEquals("0", pc.call("obex").get(0));
		List<Object> device = pc.call("device");
		assertEquals(asList("0", "35"), device.subList(0, 2));
		assertEquals(asList("65535", "8191"), device.subList(8, 10));
		assertEquals(asList("0"), pc.call("bluetooth", "on"));
		assertEquals(asList("0", "1"), pc.call("bluetooth"));
	}

	@Test
	public void faultyRequestsGetTheirCodes() throws Exception {
		PcClient pc = connect();
		pc.read();
		assertEquals(asList("1"), pc.call("bogus"));
		assertEquals("87", pc.call("state").get(0));
		assertEquals("87", pc.call("state", "five").get(0));
		assertEquals(asList("0"), pc.call("state", "2"));
	}

	@Test
	public void listsCarryEveryItem() throws Exception {
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.example.notes";
		notes.versionName = "2.1";
		notes.applicationInfo = new ApplicationInfo();
		notes.applicationInfo.packageName = notes.packageName;
		shadowOf(app.getPackageManager()).installPackage(notes);
		AccountManager accounts = AccountManager.get(app);
		shadowOf(accounts).addAccount(new Account("ann@example.com", "com.example.mail"));
		shadowOf(accounts).addAccount(new Account("bob@example.com", "com.example.chat"));
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> bonded = new HashSet<>();
		for (String address : new String[] {"00:11:22:33:44:55", "66:77:88:99:AA:BB"}) {
			BluetoothDevice device = adapter.getRemoteDevice(address);
			shadowOf(device).setName("PC " + address.charAt(0));
			shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
			bonded.add(device);
		}
		shadowOf(adapter).setBondedDevices(bonded);
		ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {
				new SyncAdapterType("com.android.contacts", "com.example.mail", true, true),
				new SyncAdapterType("com.android.calendar", "com.example.chat", true, false)});

		PcClient pc = connect();
		pc.read();
		Set<Object> names = new HashSet<>();
		for (Object item : pc.call("packages")) {
			if (item instanceof List) {
				names.add(((List<?>) item).get(0));
			}
		}
		assertTrue(names.containsAll(asList("com.example.notes", app.getPackageName())));
		assertEquals(asList("0", asList("ann@example.com", "com.example.mail"), asList("bob@example.com", "com.example.chat")),
				pc.call("accounts"));
		assertEquals(asList("0", asList("com.example.mail", "com.android.contacts", "1", "1"),
				asList("com.example.chat", "com.android.calendar", "1", "0")), pc.call("syncadapters"));
		List<Object> entries = pc.call("accountentries");
		assertEquals(3, entries.size());
		assertEquals(asList("ann@example.com", "", "com.example.mail", "com.android.contacts", "1", "1"),
				((List<?>) entries.get(1)).subList(0, 6));
		List<Object> details = pc.call("package", "com.example.notes", "1");
		assertEquals(asList("0", "com.example.notes"), asList(details.get(0), ((List<?>) details.get(1)).get(0)));
		assertEquals(asList("0"), pc.call("uninstall", "com.example.notes"));
		assertEquals("package:com.example.notes", shadowOf(app).getNextStartedActivity().getDataString());
		List<Object> devices = pc.call("btdevices");
		assertEquals(3, devices.size());
		assertTrue(devices.contains(asList("PC 0", "00:11:22:33:44:55", "12")));
		assertTrue(devices.contains(asList("PC 6", "66:77:88:99:AA:BB", "12")));
	}

	@Test
	public void clipboardSetByThePcIsKeptInTheHistory() throws Exception {
		PcClient pc = connect();
		pc.read();
		assertEquals(asList("0"), pc.call("clipboard", "first"));
		assertEquals(asList("0"), pc.call("clipboard", "second"));
		assertEquals(asList("0", "second"), pc.call("clipboard"));
		assertEquals(2, service.serviceState.getHistory().size());
		assertEquals("first", service.serviceState.getHistory().getEntry(0));
	}

	@Test
	public void smsIsSentAndItsResultPushed() throws Exception {
		ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
		PcClient pc = connect();
		pc.read();
		assertEquals(asList("0", "com.example.sms"), pc.call("smsapp"));
		assertEquals(asList("0"), pc.call("sms", "+420123456", "See you"));
		Intent sent = new Intent();
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()
				.send(app, Activity.RESULT_OK, sent);
		await(() -> true);
		assertEquals(asList("sms", String.valueOf(Activity.RESULT_OK)), pc.read());
	}

	@Test
	public void wifiClientIsRefusedUntilAuthorised() throws Exception {
		WifiPeer wifi = WifiPeer.install(service.serviceState);
		service.serviceState.setAllowedConnections(0);
		try {
			wifi.connect().read();
			throw new AssertionError("a Wi-Fi client was served while Wi-Fi was not allowed");
		} catch (EOFException expected) {
		}
		service.serviceState.setAllowedConnections(2);
		PcClient pc = wifi.connect();
		assertEquals(asList("5"), pc.call("clipboard"));
		assertEquals("0", pc.call("hello", "Laptop", "Linux").get(0));
		assertEquals(asList("0"), pc.call("authorize", "Laptop", "4711"));
		service.serviceState.onAuthorizationResult(true);
		assertEquals("guid", pc.read().get(0));
		assertEquals(asList("0"), pc.call("clipboard", "from the laptop"));
	}
}
