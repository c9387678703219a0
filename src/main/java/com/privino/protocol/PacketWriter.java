/*
 * Collects headers in memory and then sends them behind a response code and total length in one
 * write and flush, so a response leaves only when it is complete.
 */
package com.privino.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Builds one OBEX response: the response code, the total length and the headers.
 */
public class PacketWriter {

	public static final byte SUCCESS = (byte) 0xA0;

	OutputStream out;
	byte type = SUCCESS;
	ByteArrayOutputStream headers = new ByteArrayOutputStream();

	public PacketWriter(OutputStream out) {
		this.out = out;
	}

	public void setType(byte type) {
		this.type = type;
	}

	/**
	 * Adds a byte-sequence header.
	 */
	public void writeChunk(byte headerId, byte[] data, int off, int len) {
		// The length also counts the id and its two length bytes: 5 data bytes give 8, written
		// big-endian as 0x00 0x08. Only the low 16 bits are kept.
		int length = len + 3;
		headers.write(headerId);
		headers.write(length >> 8);
		headers.write(length);
		headers.write(data, off, len);
	}

	/**
	 * Writes and flushes the response, then starts the next one afresh as Success.
	 */
	public void sendPacket() throws IOException {
		// Three bytes for the code and the length come before the buffered headers.
		int length = headers.size() + 3;
		out.write(type);
		out.write(length >> 8);
		out.write(length);
		headers.writeTo(out);
		out.flush();
		type = SUCCESS;
		headers.reset();
	}
}
