/*
 * PcClient plays the PC over any pair of streams. send frames string values for the command
 * protocol, read feeds incoming bytes to StreamDecoder until one message is complete, and call
 * pairs the two. obex writes one length-prefixed OBEX packet and parses the response's headers
 * into an array indexed by header id, leaving the code in obexCode. get, put and setPath build on
 * obex, repeating packets while the phone answers 0x90.
 */
package com.privino.connector.handler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the PC's side of the command protocol and of OBEX, over any pair of streams.
 * Replies are decoded with the app's own StreamDecoder into lists (a nested node is a list).
 */
public class PcClient {

	final InputStream in;
	final OutputStream out;
	/**
	 * Holds the response code of the latest obex call; get and put read it between packets to
	 * decide whether to continue.
	 */
	public int obexCode;

	public PcClient(InputStream in, OutputStream out) {
		this.in = in;
		this.out = out;
	}

	public static PcClient connect(int port) throws IOException {
		Socket socket = new Socket("127.0.0.1", port);
		socket.setSoTimeout(20000);
		return new PcClient(socket.getInputStream(), socket.getOutputStream());
	}

	public void send(String... values) throws IOException {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		// 0xFD opens a message, 0xFF separates values and 0xFE closes it. UTF-8 never produces
		// these bytes, so text cannot be mistaken for a marker. For example, call("clipboard",
		// "alpha") sends FD clipboard FF alpha FE.
		request.write(0xFD);
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				request.write(0xFF);
			}
			request.write(values[i].getBytes(StandardCharsets.UTF_8));
		}
		request.write(0xFE);
		out.write(request.toByteArray());
		out.flush();
	}

	/**
	 * Reads one byte at a time so no byte of the following message is consumed. An end of stream
	 * before the decoder reports completion throws EOFException.
	 */
	public List<Object> read() throws IOException {
		ResultNode root = new ResultNode(null);
		StreamDecoder decoder = new StreamDecoder(root);
		for (;;) {
			int data = in.read();
			if (data < 0) {
				throw new EOFException();
			}
			if (decoder.handleByte(data)) {
				return toList(root);
			}
		}
	}

	public List<Object> call(String... request) throws IOException {
		send(request);
		return read();
	}

	/**
	 * Leaf nodes become their values and inner nodes become nested lists, so a reply with a
	 * subtree reads as a list inside the list.
	 */
	static List<Object> toList(ResultNode node) {
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < node.childCount(); i++) {
			ResultNode child = node.getChild(i);
			list.add(child.isLeaf() ? child.value : toList(child));
		}
		return list;
	}

	/**
	 * One OBEX request: the opcode, the fixed fields, then the headers. Returns the response's
	 * headers; the response code is left in obexCode.
	 */
	public byte[][] obex(int opcode, byte[] fixed, byte[]... headers) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(fixed);
		for (byte[] header : headers) {
			body.write(header);
		}
		// The length counts the three-byte packet head. For example, setPath("photos", 0) has a
		// 17-byte Name header plus two fixed bytes, giving 22.
		int length = body.size() + 3;
		out.write(new byte[] {(byte) opcode, (byte) (length >> 8), (byte) length});
		body.writeTo(out);
		out.flush();
		// DataInputStream does not buffer, so only this response's bytes are taken from the
		// stream.
		DataInputStream data = new DataInputStream(in);
		obexCode = data.readUnsignedByte();
		byte[] rest = new byte[data.readUnsignedShort() - 3];
		data.readFully(rest);
		byte[][] found = new byte[256][];
		// Every header is read as an id followed by a two-byte length that covers the whole
		// header. Its value is stored under its id, and a repeated id keeps the last one.
		for (int pos = 0; pos < rest.length; ) {
			int size = ((rest[pos + 1] & 0xFF) << 8) | (rest[pos + 2] & 0xFF);
			found[rest[pos] & 0xFF] = java.util.Arrays.copyOfRange(rest, pos + 3, pos + size);
			pos += size;
		}
		return found;
	}

	/**
	 * The length field includes the three header bytes, so a 4-byte value gives a 7-byte header
	 * with length 7.
	 */
	public static byte[] header(int id, byte[] value) {
		byte[] header = new byte[value.length + 3];
		header[0] = (byte) id;
		header[1] = (byte) (header.length >> 8);
		header[2] = (byte) header.length;
		System.arraycopy(value, 0, header, 3, value.length);
		return header;
	}

	public static byte[] name(String name) {
		// Names are null-terminated UTF-16BE; "photos" becomes 14 value bytes.
		return header(0x01, (name + "\0").getBytes(StandardCharsets.UTF_16BE));
	}

	/**
	 * GET in as many packets as the phone sends; returns Body and End-of-Body joined.
	 */
	public byte[] get(byte[]... headers) throws IOException {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		byte[][] found = obex(0x83, new byte[0], headers);
		for (;;) {
			// Body and End-of-Body are appended in that order from each packet. Any code other
			// than 0x90 ends the transfer, whether success or failure.
			for (int id : new int[] {0x48, 0x49}) {
				if (found[id] != null) {
					content.write(found[id]);
				}
			}
			if (obexCode != 0x90) {
				return content.toByteArray();
			}
			found = obex(0x83, new byte[0]);
		}
	}

	/**
	 * PUT in packets of chunk bytes; returns the last response code.
	 */
	public int put(String file, byte[] data, int chunk) throws IOException {
		for (int off = 0; ; off += chunk) {
			// Only the first packet carries the Name header. A packet is final once off + chunk
			// reaches the data length, and a non-0x90 answer stops early with that code.
			boolean last = off + chunk >= data.length;
			byte[] part = java.util.Arrays.copyOfRange(data, off, Math.min(data.length, off + chunk));
			byte[] body = header(last ? 0x49 : 0x48, part);
			if (off == 0) {
				obex(last ? 0x82 : 0x02, new byte[0], name(file), body);
			} else {
				obex(last ? 0x82 : 0x02, new byte[0], body);
			}
			if (last || obexCode != 0x90) {
				return obexCode;
			}
		}
	}

	public int setPath(String path, int flags) throws IOException {
		// The two fixed bytes are the flags and a zero constants byte.
		obex(0x85, new byte[] {(byte) flags, 0}, name(path));
		return obexCode;
	}
}
