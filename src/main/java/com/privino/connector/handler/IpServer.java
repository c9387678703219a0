/*
 * Accepts TCP connections on a given ServerSocket from run, which is normally given its own
 * thread. Each accepted socket goes to the listener and then to a SocketTransport running on a new
 * thread. disconnect stops taking connections, so later ones are closed as soon as they are
 * accepted. close also ends the loop and closes the server socket.
 */
package com.privino.connector.handler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

class IpServer implements Runnable {

	Thread thread;
	boolean running;
	ConnectionWorker worker;
	SocketListener handler;
	StreamTransport session;
	ServerSocket serverSocket;
	InetAddress address;
	Socket socket;
	boolean accepting;

	public IpServer(ServerSocket serverSocket, ConnectionWorker worker, InetAddress address, SocketListener handler) {
		this.handler = handler;
		try {
			this.serverSocket = serverSocket;
			this.address = address;
			accepting = false;
			socket = null;
			this.worker = worker;
		} catch (Exception e) {
			e.printStackTrace();
			this.serverSocket = null;
		}
	}

	public void disconnect() {
		address = null;
		accepting = false;
		if (session != null && session.isRunning()) {
			session.stop();
		}
		session = null;
		if (thread != null && thread.isAlive()) {
			try {
				thread.interrupt();
				// Waits at most one second for the thread to end.
				thread.join(1000);
			} catch (Exception e) {
			}
		}
		thread = null;
	}

	public void close() {
		running = false;
		disconnect();
		try {
			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException e) {
		}
		serverSocket = null;
	}

	@Override
	public void run() {
		if (serverSocket == null) {
			return;
		}
		running = true;
		accepting = true;
		while (running) {
			try {
				if (serverSocket.isClosed()) {
					break;
				}
				// accept blocks; when close shuts the server socket, accept throws and the loop
				// exits because running is false.
				Socket socket = serverSocket.accept();
				if (accepting) {
					handler.onAccept(socket);
					SocketTransport session = new SocketTransport(socket, worker, true);
					String name = socket.getInetAddress().toString()+":"+socket.getPort();
					(new Thread(session, "IP Obex connection " + name)).start();
				} else {
					socket.close();
				}
			} catch (IOException e) {
				continue;
			}
		}
	}

}
