/*
 * Tree of string values used for both requests and replies. Leaves carry a value and inner nodes
 * carry ordered children. Serialised as 0xFD, children, 0xFE, with 0xFF before every leaf after
 * the first; StreamDecoder rebuilds trees from these bytes.
 */
package com.privino.connector.handler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ResultNode {
    private List children;
    ResultNode parent;
    public String value;

    public ResultNode(ResultNode p) {
        parent = p;
    }

    ResultNode(ResultNode p, String data) {
        parent = p;
        value = data;
    }

    public void clear() {
        parent = null;
        value = null;
        children = null;
    }

    public void addInt(int res) {
        addChild(new ResultNode(this, Integer.toString(res)));
    }

    public void addLong(long res) {
        addChild(new ResultNode(this, Long.toString(res)));
    }

    void addChild(ResultNode child) {
        if (children == null) {
            children = new ArrayList();
        }
        children.add(child);
    }

    /**
     * Example: children "1" and "ab" write FD '1' FF 'a' 'b' FE. A nested inner child gets no FF
     * because its own FD marks the boundary. A node added by addString(null) writes as an empty FD
     * FE group.
     */
    public void writeTo(OutputStream os) throws IOException {
        if (value != null) {
            try {
				os.write(value.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        } else {
            os.write(0xFD);
            if (children != null) {
                boolean first = true;
                for (Object child : children) {
                    if (first) {
                        first = false;
                    } else {
                        if (((ResultNode) child).isLeaf()) {
                            os.write(0xFF);
                        }
                    }
                    ((ResultNode) child).writeTo(os);
                }
            }
            os.write(0xFE);
        }
    }

    public void addString(String data) {
        addChild(new ResultNode(this, data));
    }

    /**
     * Throws NullPointerException when no child has been added yet.
     */
    public ResultNode getChild(int i) {
        return (ResultNode) children.get(i);
    }

    /**
     * A node from newChild counts as a leaf until something is added to it, so it gets an FF
     * separator when written.
     */
    boolean isLeaf() {
        return children == null;
    }

    public ResultNode newChild() {
        ResultNode child = new ResultNode(this);
        addChild(child);
        return child;
    }

    int childCount() {
        return children == null ? 0 : children.size();
    }
}
