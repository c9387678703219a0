/*
 * Callers keep appending received bytes and call parse until it returns true, then read the opcode
 * and headers through the getters. Each parse replaces everything left by the previous one.
 */
package com.privino.protocol;

import java.nio.charset.Charset;

/**
 * Decodes one OBEX request: the opcode, a two-byte big-endian length, the fixed fields of CONNECT
 * and SETPATH, then the headers.
 */
public class ResponseParser {

	static final int CONNECT = 0x80;
	public static final int SETPATH = 0x05;
	public static final int BODY = 0x48;
	public static final int END_OF_BODY = 0x49;

	int opcode;
	int subType;
	byte[][] headers = new byte[256][];

	/**
	 * True once buf holds one whole request, which is then decoded.
	 */
	public boolean parse(byte[] buf, int len) {
		// Three bytes are needed before the declared total length can be read.
		if (len < 3) {
			return false;
		}
		// Bytes after this total are not looked at.
		int total = ((buf[1] & 0xFF) << 8) | (buf[2] & 0xFF);
		if (len < total) {
			return false;
		}
		opcode = buf[0] & 0xFF;
		subType = 0;
		headers = new byte[256][];
		int pos = 3;
		// CONNECT is matched on the full opcode, while SETPATH is matched without the final bit,
		// so both 0x05 and 0x85 count.
		if (opcode == CONNECT) {
			pos += 4; // version, flags, maximum packet length
		} else if (getType() == SETPATH) {
			subType = buf[3] & 0xFF;
			pos += 2; // flags, constants
		}
		while (pos < total) {
			int id = buf[pos] & 0xFF;
			int start;
			int end;
			// The top two bits of the id give the header's encoding. For example, id 0x01 with
			// length 0x000B spans 11 bytes and yields an 8-byte value.
			switch (id & 0xC0) {
			case 0x00: // Unicode text and byte sequences: two-byte length that counts the prefix
			case 0x40:
				if (pos + 3 > total) {
					return true;
				}
				start = pos + 3;
				end = pos + (((buf[pos + 1] & 0xFF) << 8) | (buf[pos + 2] & 0xFF));
				break;
			case 0x80: // one byte
				start = pos + 1;
				end = pos + 2;
				break;
			default: // four bytes
				start = pos + 1;
				end = pos + 5;
				break;
			}
			// A header that runs past the total, or has a length below 3, ends parsing early. The
			// headers read so far are kept, and the request still counts as parsed.
			if (end < start || end > total) {
				return true;
			}
			byte[] value = new byte[end - start];
			System.arraycopy(buf, start, value, 0, value.length);
			// Each id has one slot, so a repeated header keeps its last value, and End-of-Body
			// shares Body's slot.
			headers[id == END_OF_BODY ? BODY : id] = value;
			pos = end;
		}
		return true;
	}

	/**
	 * The opcode without its final bit.
	 */
	public int getType() {
		return opcode & 0x7F;
	}

	/**
	 * SETPATH's flags byte.
	 */
	public int getSubType() {
		return subType;
	}

	/**
	 * True when the request carries the final bit.
	 */
	public boolean isFinal() {
		return (opcode & 0x80) != 0;
	}

	/**
	 * A byte-sequence header's value, or null; Body also stands for End-of-Body.
	 */
	public byte[] getBytes(byte headerId) {
		return headers[headerId & 0xFF];
	}

	/**
	 * A Unicode header's text without its closing zero, or null.
	 */
	public String getString(byte headerId) {
		byte[] value = headers[headerId & 0xFF];
		if (value == null) {
			return null;
		}
		int length = value.length;
		// Only a trailing two-byte zero is dropped: six bytes holding "Hi" plus the terminator
		// decode from the first four.
		if (length >= 2 && value[length - 1] == 0 && value[length - 2] == 0) {
			length -= 2;
		}
		return new String(value, 0, length, Charset.forName("UTF-16BE"));
	}
}
