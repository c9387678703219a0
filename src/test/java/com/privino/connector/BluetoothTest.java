/*
 * Checks that the service serves the PC over Bluetooth: the command protocol on the Serial Port
 * profile and OBEX file browsing on the File Transfer profile. RecordingBluetoothAdapter keeps
 * each listening server socket by its UUID. pair waits for one of those sockets and has a device
 * connect to it.
 */
package com.privino.connector;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.privino.connector.handler.PcClient;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.File;
import java.util.UUID;

@Config(shadows = RecordingBluetoothAdapter.class)
public class BluetoothTest extends AppTest {

	static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	static final UUID FILE_TRANSFER = UUID.fromString("00001106-0000-1000-8000-00805F9B34FB");

	@Override
	public void startService() throws Exception {
		// Cleared so that a server socket recorded by an earlier test cannot satisfy pair.
		RecordingBluetoothAdapter.listening.clear();
		super.startService();
	}

	static PcClient pair(UUID service) throws Exception {
		await(() -> RecordingBluetoothAdapter.listening.containsKey(service));
		// The connected socket's shadow gives the test both ends: the sink receives what the
		// service writes, and the feeder supplies what the service reads.
		BluetoothSocket socket = shadowOf(RecordingBluetoothAdapter.listening.get(service))
				.deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
		ShadowBluetoothSocket phone = shadowOf(socket);
		return new PcClient(phone.getOutputStreamSink(), phone.getInputStreamFeeder());
	}

	@Test
	public void pcIsServedOverBluetooth() throws Exception {
		launch();
		PcClient pc = pair(SERIAL_PORT);
		assertEquals("guid", pc.read().get(0));
		// The second hello field is 4 here, where the USB test gets 1, and obex answers -1 in
		// place of a port.
		assertEquals(asList("0", "4", "1.0", "0"), pc.call("hello", "MyPC", "Windows"));
		assertEquals(asList("0"), pc.call("clipboard", "over the air"));
		assertEquals(asList("0", "-1"), pc.call("obex"));

		PcClient files = pair(FILE_TRANSFER);
		// OBEX CONNECT with version 0x10, no flags and a maximum packet length of 0x2000; 0xA0 is
		// the success response.
		files.obex(0x80, new byte[] {0x10, 0, 0x20, 0});
		assertEquals(0xA0, files.obexCode);
		ObexTest.browse(files, new File(app.getFilesDir(), "bluetooth"));
	}
}
