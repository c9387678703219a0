/*
 * WifiPeer is a ServerSocket that never binds. install puts it in place of the worker's
 * command-server socket and restarts the server. Each connect makes a loopback socket pair: it
 * queues the server end, wrapped so its remote address reads as a LAN address, and returns a
 * PcClient on the other end. accept hands out queued sockets in order, and close queues a marker
 * that makes a waiting accept throw.
 */
package com.privino.connector.handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Test helper that plays the phone's Wi-Fi: it stands in for the command server's listening
 * socket and hands it connections that come from a LAN address. No packet goes to that address:
 * the bytes travel over a loopback socket pair.
 */
public class WifiPeer extends ServerSocket {

	/**
	 * An unconnected socket used only as a marker in pending, never handed out.
	 */
	static final Socket CLOSED = new Socket();

	/**
	 * Filled by connect and close, drained by accept; take blocks the server's accept until one
	 * arrives.
	 */
	final BlockingQueue<Socket> pending = new LinkedBlockingQueue<>();
	/**
	 * Volatile so that a close on one thread is seen by isClosed on another.
	 */
	volatile boolean closed;

	WifiPeer() throws IOException {
		super();
	}

	/**
	 * Restarts the worker's command server on this socket.
	 */
	public static WifiPeer install(ConnectionWorker worker) throws IOException {
		WifiPeer peer = new WifiPeer();
		// The server is stopped before its socket field is replaced and started afterwards, so the
		// restarted server accepts from this peer.
		worker.stopServer();
		worker.server.sseSocket = peer;
		worker.startServer();
		return peer;
	}

	public PcClient connect() throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		// Port 0 picks a free loopback port. The temporary listener is closed when the method
		// returns, which leaves the accepted pair connected.
		try (ServerSocket local = new ServerSocket(0, 1, loopback)) {
			Socket pc = new Socket(loopback, local.getLocalPort());
			pc.setSoTimeout(20000);
			pending.add(new LanSocket(local.accept()));
			return new PcClient(pc.getInputStream(), pc.getOutputStream());
		}
	}

	@Override
	public Socket accept() throws IOException {
		try {
			Socket socket = pending.take();
			// The close marker makes accept fail as a closed ServerSocket would, and an interrupt
			// becomes InterruptedIOException.
			if (socket == CLOSED) {
				throw new SocketException("closed");
			}
			return socket;
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		}
	}

	@Override
	public boolean isBound() {
		// Always true, because the socket is never bound to a port.
		return true;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public void close() {
		closed = true;
		pending.add(CLOSED);
	}

	static class LanSocket extends Socket {
		final Socket inner;

		LanSocket(Socket inner) {
			this.inner = inner;
		}

		@Override
		public InetAddress getInetAddress() {
			try {
				// A four-byte literal address needs no lookup; the catch only satisfies the
				// checked exception.
				return InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, 1, 20});
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public InputStream getInputStream() throws IOException {
			return inner.getInputStream();
		}

		@Override
		public OutputStream getOutputStream() throws IOException {
			return inner.getOutputStream();
		}

		@Override
		public synchronized void close() throws IOException {
			inner.close();
		}
	}
}
