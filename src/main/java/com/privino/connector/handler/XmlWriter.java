/*
 * Writes XML straight to a byte stream, keeping a stack of open element names and a flag for a
 * start tag whose '>' is still pending. Calls must go startTag, then any writeAttribute calls,
 * then children, then endTag. An element with no content closes as '/>', so startTag("a"),
 * writeAttribute("x", "1"), endTag() gives <a x="1"/>. Text written through writeEscaped needs
 * closeStartTag first.
 */
package com.privino.connector.handler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

class XmlWriter {
	OutputStream out;
	Vector stack;
	boolean tagOpen;

	public XmlWriter(OutputStream output) {
		out=output;
		stack = new Vector();
		tagOpen = false;
	}

	void closeStartTag() throws IOException {
		if (tagOpen) {
			out.write('>');
			tagOpen = false;
		}
	}

	void startTag(final CharSequence name) throws IOException {
		closeStartTag();
		stack.add(name);
	    out.write('<');
	    writeEscaped(name);
	    tagOpen = true;
	}

	void writeAttribute(CharSequence name, CharSequence value) throws IOException {
		out.write(' ');
		writeEscaped(name);
		out.write('=');
		out.write('"');
		writeEscaped(value);
		out.write('"');
	}
	
	void endTag() throws IOException {
		if (tagOpen) {
			out.write(new byte[] {'/', '>'});
			tagOpen = false;
		}
		else {
			out.write(new byte[] {'<', '/'});
			writeEscaped((CharSequence) stack.lastElement());
			out.write('>');
		}
		// endTag needs a matching startTag; with an empty stack the Vector calls throw.
		stack.removeElementAt(stack.size()-1);
	}

	void writeEscaped(CharSequence text) throws IOException {
		for (int i = 0, length = text.length(); i < length; i++) {
			char c = text.charAt(i);
			switch (c) {
			case '\"':
				out.write("&quot;".getBytes());
				break;
			case '&':
				out.write("&amp;".getBytes());
				break;
			case '\'':
				out.write("&apos;".getBytes());
				break;
			case '<':
				out.write("&lt;".getBytes());
				break;
			case '>':
				out.write("&gt;".getBytes());
				break;
			default:
				// Text is written as UTF-8 by hand: 'é' (0xE9) becomes 0xC3 0xA9.
				int u = 0xFFFFF & c;
				if (u < 0x80) { // 0xxxxxxx
					out.write(u);
				} else if (u < 0x0800) { // 110xxxxx 10xxxxxx
					out.write(0xC0|(0x1F & (u >> 6)));
					out.write(0x80|(0x3F & u));
				} else if (u >= 0xD800 && u < 0xDC00 && i + 1 < length) {
					// Surrogate pair
					i++;
					// This branch is only taken when a char follows, so a trailing high surrogate
					// falls through to the 3-byte branch instead.
					int low = text.charAt(i);
					// The shift binds after the subtraction; 0xD83D followed by 0xDE00 gives
					// 0x1F600, written as F0 9F 98 80.
					int points = (u - 0xD800 << 10) + (low - 0xDC00) + 0x10000;
					// 11110xxx 10xxxxxx 10xxxxxx 10xxxxxx
					out.write(0xF0 | (0x07 & (points >> 18)));
					out.write(0x80 | (0x3F & (points >> 12)));
					out.write(0x80 | (0x3F & (points >> 6)));
					out.write(0x80 | (0x3F & points));
				} else {
					// 1110xxxx 10xxxxxx 10xxxxxx
					out.write(0xE0 | (0x0F & (u >> 12)));
					out.write(0x80 | (0x3F & (u >> 6)));
					out.write(0x80 | (0x3F & u));
				}
			}
		}
	}
}
