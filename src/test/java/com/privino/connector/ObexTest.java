/*
 * Exercises the phone's OBEX server over loopback TCP, as a PC's file manager would. Its port is
 * learned from the command protocol's "obex" reply through obexPort. obex() connects and checks
 * the OBEX Connect answer. browse() then drives set-path, put, get, listing, rename and delete
 * through PcClient and checks both the response codes and the files under the shared root. Other
 * tests build raw packets to check that a split request is answered only when whole, that a
 * half-closed connection is closed, and that the port survives a server stop and start.
 */
package com.privino.connector;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.os.Messenger;

import com.privino.connector.handler.PcClient;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

public class ObexTest extends AppTest {

	/**
	 * An OBEX Type header carrying the null-terminated folder-listing type; a GET with it returns
	 * the current folder as XML.
	 */
	static final byte[] LISTING = PcClient.header(0x42, "x-obex/folder-listing\0".getBytes(StandardCharsets.US_ASCII));

	/**
	 * Opens a fresh socket and sends OBEX Connect. Its fixed fields are the version byte, a zero
	 * flags byte and a two-byte maximum packet length of 0x2000, that is 8192. The session is
	 * usable only after the 0xA0 success answer.
	 */
	PcClient obex(int port) throws Exception {
		Socket socket = new Socket("127.0.0.1", port);
		socket.setSoTimeout(20000);
		PcClient client = new PcClient(socket.getInputStream(), socket.getOutputStream());
		client.obex(0x80, new byte[] {0x10, 0, 0x20, 0});
		assertEquals(0xA0, client.obexCode);
		return client;
	}

	/**
	 * Transfers, folders, listing, rename and delete, as a PC's file manager uses them.
	 */
	public static void browse(PcClient client, File root) throws Exception {
		// Set-path with flags 0 enters the root and then creates and enters photos. With flags 2,
		// "missing" is refused with 0xC1 and no folder is made.
		assertEquals(0xA0, client.setPath(root.getPath(), 0));
		assertEquals(0xA0, client.setPath("photos", 0));
		assertTrue(new File(root, "photos").isDirectory());
		assertEquals(0xC1, client.setPath("missing", 2));
		assertFalse(new File(root, "photos/missing").exists());
		// The refused folder leaves the PC in photos, where the file below goes.

		byte[] data = new byte[20000];
		// The seeded Random gives the same 20000 bytes every run. With 6000-byte chunks the put
		// sends 6000, 6000 and 6000 bytes, then the last 2000 as End-of-Body.
		new Random(7).nextBytes(data);
		// The ampersand, quotes and angle brackets must survive the UTF-16 Name header, the file
		// system and XML escaping in the listing.
		String name = "Tom & \"Jerry\" <1>.bin";
		assertEquals(0xA0, client.put(name, data, 6000));
		assertArrayEquals(data, client.get(PcClient.name(name)));

		// The listing is parsed as XML; the single file entry must carry the unescaped name and
		// the size 20000.
		Element listing = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(client.get(LISTING))).getDocumentElement();
		assertEquals("folder-listing", listing.getTagName());
		NodeList files = listing.getElementsByTagName("file");
		assertEquals(1, files.getLength());
		assertEquals(name, ((Element) files.item(0)).getAttribute("name"));
		assertEquals("20000", ((Element) files.item(0)).getAttribute("size"));

		// Rename is a bodiless final PUT with the new Name. An application-parameters header
		// carries tag 1, a one-byte length and the old name in ISO-8859-1.
		byte[] old = name.getBytes(StandardCharsets.ISO_8859_1);
		byte[] parameters = new byte[old.length + 2];
		parameters[0] = 1;
		parameters[1] = (byte) old.length;
		System.arraycopy(old, 0, parameters, 2, old.length);
		client.obex(0x82, new byte[0], PcClient.name("renamed.bin"), PcClient.header(0x4C, parameters));
		assertEquals(0xA0, client.obexCode);
		assertEquals(asList("renamed.bin"), asList(new File(root, "photos").list()));
		// A bodiless PUT naming an existing file deletes it; the same request again is refused
		// with 0xC1 because the file is gone.
		client.obex(0x82, new byte[0], PcClient.name("renamed.bin"));
		assertEquals(0xA0, client.obexCode);
		assertEquals(0, new File(root, "photos").list().length);
		client.obex(0x82, new byte[0], PcClient.name("renamed.bin"));
		assertEquals(0xC1, client.obexCode);
	}

	@Test
	public void pcBrowsesAndTransfersFiles() throws Exception {
		browse(obex(obexPort()), new File(app.getFilesDir(), "shared"));
		assertEquals(12, service.serviceState.state);
	}

	@Test
	public void requestSplitAcrossReadsIsServedOnceWhole() throws Exception {
		File root = app.getFilesDir();
		Socket socket = new Socket("127.0.0.1", obexPort());
		socket.setSoTimeout(20000);
		// The raw SETPATH packet is the opcode, a two-byte big-endian length, two zero bytes for
		// flags and constants, then the Name header. That makes 5 + name.length bytes.
		byte[] name = PcClient.name(root.getPath());
		byte[] request = new byte[5 + name.length];
		request[0] = (byte) 0x85;
		request[1] = (byte) (request.length >> 8);
		request[2] = (byte) request.length;
		System.arraycopy(name, 0, request, 5, name.length);
		// Only the first four bytes go out; the test asserts that nothing is answered for 300 ms.
		// After the remainder, the first byte read must be the success code.
		socket.getOutputStream().write(request, 0, 4);
		socket.getOutputStream().flush();
		Thread.sleep(300);
		assertEquals(0, socket.getInputStream().available());
		socket.getOutputStream().write(request, 4, request.length - 4);
		assertEquals(0xA0, socket.getInputStream().read());
	}

	@Test
	public void connectionThePcEndsIsClosed() throws Exception {
		Socket socket = new Socket("127.0.0.1", obexPort());
		socket.setSoTimeout(5000);
		// Half-closing sends end-of-stream; the server must close its side within the five-second
		// timeout, so read returns -1 instead of timing out.
		socket.shutdownOutput();
		assertEquals(-1, socket.getInputStream().read());
	}

	int obexPort() throws Exception {
		PcClient pc = connect();
		pc.read();
		// The "obex" command's reply holds the port as its second value, after the first message
		// on the connection has been consumed.
		return Integer.parseInt((String) pc.call("obex").get(1));
	}

	@Test
	public void obexAnswersAfterTheServerIsStoppedAndStarted() throws Exception {
		int port = obexPort();
		Messenger messenger = new Messenger(service.onBind(null));
		// Messages 7 then 6 are sent to the service's messenger. The obex command must then report
		// the same port as before, and a Connect on it must still succeed.
		messenger.send(Message.obtain(null, 7));
		messenger.send(Message.obtain(null, 6));
		await(() -> true);
		assertNotEquals(-1, port);
		assertEquals(port, obexPort());
		obex(port);
	}
}
