/*
 * Runs the stream transport over a plain socket: its streams serve as input and output, and
 * closeConnection closes it.
 */
package com.privino.connector.handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class SocketTransport extends StreamTransport {
    public SocketTransport(Socket socket, ConnectionWorker s, boolean enabled) {
        // enabled is passed through, so the creator decides whether requests are served or
        // refused.
        super(s, enabled);
        this.socket = socket;
    }

    @Override
    protected InputStream openInput() throws IOException {
        return socket.getInputStream();
    }

    @Override
    protected OutputStream openOutput() throws IOException {
        return socket.getOutputStream();
    }

    @Override
    protected void closeConnection() throws IOException {
        socket.close();
    }

    Socket socket;
}
