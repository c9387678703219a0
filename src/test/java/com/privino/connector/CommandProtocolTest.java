/*
 * Exercises the command protocol end to end over the local socket. A PcClient sends a command and
 * its arguments, and gets back a list whose first item is the status code, with nested lists for
 * records. Each test seeds Robolectric shadows, such as packages, accounts, bonded devices, a
 * contacts provider, telephony or SMS. It then checks both the reply and the effect on
 * serviceState or on started activities. Messages the service pushes itself, such as the guid
 * greeting or an SMS result, come through read(), so most tests discard one message first.
 */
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
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.privino.connector.handler.PcClient;
import com.privino.connector.handler.WifiPeer;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import java.io.EOFException;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommandProtocolTest extends AppTest {

	@Test
	public void usbClientGetsItsGuidAndAnswers() throws Exception {
		PcClient pc = connect();
		// The service pushes its guid on connect, before any command; 36 characters is the textual
		// form of a UUID.
		List<Object> guid = pc.read();
		assertEquals("guid", guid.get(0));
		assertEquals(36, guid.get(1).toString().length());
		// hello stores the PC's name and system in serviceState. state, mode and pin below each
		// set one field, and option takes mode's second argument.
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
		// Only the status, the first field (35) and fields 8 and 9 are pinned here.
		assertEquals(asList("0", "35"), device.subList(0, 2));
		assertEquals(asList("65535", "8191"), device.subList(8, 10));
		assertEquals(asList("0"), pc.call("bluetooth", "on"));
		assertEquals(asList("0", "1"), pc.call("bluetooth"));
	}

	@Test
	public void faultyRequestsGetTheirCodes() throws Exception {
		PcClient pc = connect();
		pc.read();
		// An unknown command answers 1, and a missing or non-numeric argument answers 87. The next
		// valid command still succeeds on the same connection.
		assertEquals(asList("1"), pc.call("bogus"));
		assertEquals("87", pc.call("state").get(0));
		assertEquals("87", pc.call("state", "five").get(0));
		assertEquals(asList("0"), pc.call("state", "2"));
	}

	@Test
	public void listsCarryEveryItem() throws Exception {
		// Seed data: one extra package, two accounts, two bonded devices, ann's account made
		// syncable for contacts, a contacts provider and two sync adapter types.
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
		ContentResolver.setIsSyncable(new Account("ann@example.com", "com.example.mail"), "com.android.contacts", 1);
		// The provider answers every query with two settings rows: one with null name, type and
		// data set, and one for ann.
		ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor settings = new MatrixCursor(new String[] {ContactsContract.Settings.ACCOUNT_NAME,
						ContactsContract.Settings.ACCOUNT_TYPE, ContactsContract.Settings.DATA_SET});
				settings.addRow(new Object[] {null, null, null});
				settings.addRow(new Object[] {"ann@example.com", "com.example.mail", null});
				return settings;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		// The contacts adapter for com.example.mail is visible and uploads; the calendar adapter
		// for com.example.chat is visible but does not upload.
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
		// Each account is a [name, type] pair.
		assertEquals(asList("0", asList("ann@example.com", "com.example.mail"), asList("bob@example.com", "com.example.chat")),
				pc.call("accounts"));
		// Each sync adapter reads [account type, authority, visible, uploads], with the flags as 1
		// or 0.
		assertEquals(asList("0", asList("com.example.mail", "com.android.contacts", "1", "1"),
				asList("com.example.chat", "com.android.calendar", "1", "0")), pc.call("syncadapters"));
		List<Object> entries = pc.call("accountentries");
		// The reply holds the status plus one entry per account. Ann's entry carries her sync
		// adapter data after an empty second field.
		assertEquals(3, entries.size());
		assertEquals(asList("ann@example.com", "", "com.example.mail", "com.android.contacts", "1", "1"),
				((List<?>) entries.get(1)).subList(0, 6));
		// The device's own account, which has no name or type, then ann once, though the account
		// manager lists her too.
		List<Object> contacts = pc.call("accountentries", "com.android.contacts");
		assertEquals(3, contacts.size());
		assertEquals(asList("ann@example.com", "ann@example.com", "com.example.mail", "com.android.contacts", "1", "1", "", "", "1"),
				contacts.get(2));
		// A third argument of 1 asks for the short form without stats or signatures; the record
		// still starts with the package name.
		List<Object> details = pc.call("package", "com.example.notes", "1");
		assertEquals(asList("0", "com.example.notes"), asList(details.get(0), ((List<?>) details.get(1)).get(0)));
		assertEquals(asList("0"), pc.call("uninstall", "com.example.notes"));
		// uninstall answers 0 after starting an activity for the package: URI.
		assertEquals("package:com.example.notes", shadowOf(app).getNextStartedActivity().getDataString());
		List<Object> devices = pc.call("btdevices");
		// The reply holds the status plus both bonded devices, each as [name, address, bond
		// state], where 12 is BluetoothDevice.BOND_BONDED.
		assertEquals(3, devices.size());
		assertTrue(devices.contains(asList("PC 0", "00:11:22:33:44:55", "12")));
		assertTrue(devices.contains(asList("PC 6", "66:77:88:99:AA:BB", "12")));
	}

	@Test
	public void installOpensTheInstallerOrAnswersWhyNot() throws Exception {
		// Install needs mounted storage and outside installs allowed; the archive is a two-byte
		// file in the app's files dir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 1);
		File archive = new File(app.getFilesDir(), "notes.apk");
		Files.write(archive.toPath(), new byte[] {1, 2});
		PcClient pc = connect();
		pc.read();
		assertEquals(asList("0"), pc.call("install", "connector", archive.getPath()));
		assertEquals(Uri.fromFile(archive), shadowOf(app).getNextStartedActivity().getData());
		// From here on Robolectric throws when no activity resolves an intent, so the same install
		// answers 87.
		shadowOf(app).checkActivities(true);
		assertEquals("87", pc.call("install", "connector", archive.getPath()).get(0));
	}

	@Test
	public void workerAttachedAgainKeepsItsPortAndFollowsTheSignal() throws Exception {
		int port = (Integer) Launcher.field(Launcher.field(service.serviceState, "server"), "ssePort");
		// Attaching the service again keeps the running server on its port.
		service.serviceState.attach(service);
		assertEquals(port, Launcher.field(Launcher.field(service.serviceState, "server"), "ssePort"));
		// A GSM RSSI of -73 must show as 20 in field 6 of the device reply; the other technologies
		// keep their defaults.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(new SignalStrength(
				new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-73, 0, 0), new CellSignalStrengthWcdma(),
				new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
		PcClient pc = connect();
		pc.read();
		assertEquals("20", pc.call("device").get(6));
	}

	@Test
	public void clipboardSetByThePcIsKeptInTheHistory() throws Exception {
		PcClient pc = connect();
		pc.read();
		assertEquals(asList("0"), pc.call("clipboard", "first"));
		assertEquals(asList("0"), pc.call("clipboard", "second"));
		// The bare query returns the latest text while the history keeps both entries, oldest at
		// index 0.
		assertEquals(asList("0", "second"), pc.call("clipboard"));
		assertEquals(2, service.serviceState.getHistory().size());
		assertEquals("first", service.serviceState.getHistory().getEntry(0));
	}

	@Test
	public void smsIsSentAndItsResultPushed() throws Exception {
		PcClient pc = connect();
		pc.read();
		// No default SMS app: an empty name, which the decoder drops as the last value.
		assertEquals(asList("0"), pc.call("smsapp"));
		// Once a default is set, the reply carries its package name.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
		assertEquals(asList("0", "com.example.sms"), pc.call("smsapp"));
		assertEquals(asList("0"), pc.call("sms", "+420123456", "See you"));
		Intent sent = new Intent();
		// Firing the sent intent with RESULT_OK plays the send confirmation. await drains the main
		// looper once, so the service handles it before the pushed sms message is read.
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()
				.send(app, Activity.RESULT_OK, sent);
		await(() -> true);
		assertEquals(asList("sms", String.valueOf(Activity.RESULT_OK)), pc.read());
	}

	@Test
	public void wifiClientIsRefusedUntilAuthorised() throws Exception {
		WifiPeer wifi = WifiPeer.install(service.serviceState);
		// With 0 allowed connections the Wi-Fi client is dropped, so the first read hits the end
		// of the stream.
		service.serviceState.setAllowedConnections(0);
		try {
			wifi.connect().read();
			throw new AssertionError("a Wi-Fi client was served while Wi-Fi was not allowed");
		} catch (EOFException expected) {
		}
		service.serviceState.setAllowedConnections(2);
		PcClient pc = wifi.connect();
		// Once allowed but not yet authorised, the client gets 5 for clipboard, while hello still
		// answers 0.
		assertEquals(asList("5"), pc.call("clipboard"));
		assertEquals("0", pc.call("hello", "Laptop", "Linux").get(0));
		// authorize sends the PC's name and a PIN. After onAuthorizationResult(true), the guid is
		// pushed and commands are served.
		assertEquals(asList("0"), pc.call("authorize", "Laptop", "4711"));
		service.serviceState.onAuthorizationResult(true);
		assertEquals("guid", pc.read().get(0));
		assertEquals(asList("0"), pc.call("clipboard", "from the laptop"));
	}
}
