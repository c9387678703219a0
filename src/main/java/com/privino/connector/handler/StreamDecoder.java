/*
 * Rebuilds a ResultNode tree from bytes written by ResultNode.writeTo, one byte per handleByte
 * call. Text bytes collect in buffer and become a string child of current when a delimiter
 * arrives. The first 0xFD adopts root rather than adding a child.
 */
package com.privino.connector.handler;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class StreamDecoder {
    ResultNode root;
    ResultNode current;
    ByteArrayOutputStream buffer;
    boolean flushPending;

    public StreamDecoder(ResultNode root) {
        buffer = new ByteArrayOutputStream(1024);
        current = null;
        this.root = root;
        flushPending = true;
    }

    private void flush() {
        if (buffer.size() != 0 || flushPending) {
            try {
				current.addString(buffer.toString("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				current.addString(buffer.toString());
			}
            buffer.reset();
        }
    }

    /**
     * Returns true once the group opened at root closes. Trace: FD 'a' FF FF 'b' FE gives root the
     * children "a", "", "b". The second FF keeps the empty string because flushPending is set. FD
     * and FE clear flushPending first, so an empty segment just before them is not added. Bytes
     * before the first FD are ignored.
     */
    boolean handleByte(int data) {
        if (current == null) {
            if (data == 0xFD)
                current = root;
            return false;
        }
        switch (data) {
            case 0xFD:
                flushPending = false;
                flush();
                current = current.newChild();
                break;
            default:
                buffer.write(data);
                break;
            case 0xFF:
                flush();
                flushPending = true;
                break;
            case 0xFE:
                flushPending = false;
                flush();
                current = current.parent;

                if (current == null)
                    return true;
                break;
        }
        return false;
    }
}
