/*
 * Runs the stream transport over a Bluetooth socket, taking input and output from the socket.
 * Closing unregisters the socket from the CloseableRegistry rather than calling close on it here.
 */
package com.privino.connector.handler;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class BluetoothTransport extends StreamTransport {
    public BluetoothTransport(BluetoothSocket socket, ConnectionWorker state, CloseableRegistry closeableHandler) {
        // Passing true means handleTarget never refuses requests on this transport.
        super(state, true);
        this.socket = socket;
        handler = closeableHandler;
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
    protected void closeConnection() {
        handler.unregister(socket);
    }

    BluetoothSocket socket;
    CloseableRegistry handler;
}
