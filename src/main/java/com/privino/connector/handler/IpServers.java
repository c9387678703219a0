/*
 * Runs the TCP servers for the IP transport: an SSE server on the first free port in a range, and
 * an OBEX server started on demand. Sockets that the servers accept are reported through onAccept,
 * so stop can close them all before it closes, interrupts and joins the SSE and OBEX threads. The
 * OBEX server starts only while the SSE thread is alive, and its port depends on the peer's API
 * level.
 */
package com.privino.connector.handler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.Vector;

public class IpServers extends Command implements SocketListener {
	
	ServerSocket obexSocket;
	ServerSocket sseSocket;
	
	Thread obexThread;
	Thread sseThread;
	
	IpServers(ConnectionWorker cnn, int first, int last, int port){
		super(cnn);
		startPort = first;
		endPort = last;
		openSockets = new Vector();
		obexPort = port;
		allowIP = null;
		// api starts from the worker's flags until the peer sends its level through setApiLevel.
		api = getConnection().flags;
		start();
	}
	
	IpServer obexServer;
	SseServer sseServer;
	int obexPort;
	int ssePort;
	int startPort;
	int endPort;
	
	@Override
	public void onAccept(Socket socket) {
		openSockets.add(socket);
	}

	private final Vector openSockets;
	
	InetAddress allowIP;
	int api;
	
	public void setApiLevel(int level){
		api = level;
		// Below 0x15 the OBEX server is started at once on the fixed obexPort.
		if (level<0x15)
			startObex();
	}
	
	public void setSseEnabled(boolean enabled){
		if (sseServer!=null)
			sseServer.setEnabled(enabled);
	}
	
	public void sendSseMessage(int msgId, String msg){
		if (sseServer!=null)
			sseServer.sendMessage(msgId, msg);
	}
	
	public void sendSseCode(int code){
		if (sseServer!=null)
			sseServer.sendCode(code);
	}
	
	@Override
	void start() {
		if (sseSocket==null || sseSocket.isClosed() || !sseSocket.isBound()){
			// Ports are tried from startPort to endPort inclusive; for example, 8000 to 8002 tries
			// three ports and keeps the first one that binds.
			for (int port=startPort; port < endPort+1; port++){
				try {
					sseSocket = new ServerSocket(port);
					ssePort = port;
					break;
				} catch (IOException ex) {
					ex.printStackTrace();
					sseSocket = null;
				}
			}
		}
		// Only one SSE thread is created; a later start reuses it while the field is set.
		if (sseThread==null){
			sseServer = new SseServer(sseSocket, this, this);
			sseThread = new Thread(sseServer, "IP SSE server");
			sseThread.start();
		}
	}
	
	@Override
	void stop() {
		if (openSockets!=null) synchronized (openSockets) {
			Iterator it = openSockets.iterator();
			while (it.hasNext()){
				Socket connection = (Socket) it.next();
				if (connection!=null) try {
					if (!connection.isClosed())
						connection.close();
				} catch (IOException ex) { }  
			}
			openSockets.clear();
		}
		stopObex();
		if (sseServer!=null)
			sseServer.close();
		sseServer = null;
		if (sseThread!=null && sseThread.isAlive()) {
			sseThread.interrupt();
			try { sseThread.join(1000); } catch (InterruptedException ex) {}
		}
		sseThread = null;
	}
	
	@Override
	public int getObexPort(){
		// A running OBEX server returns its port; otherwise one start attempt is made, and -1
		// means it did not start, for example while the SSE thread is down.
		if (obexThread!=null && obexThread.isAlive() && 
				obexSocket!=null && obexSocket.isBound() && !obexSocket.isClosed())
			return obexPort;
		startObex();
		if (obexThread!=null && obexThread.isAlive() && 
				obexSocket!=null && obexSocket.isBound())
			return obexPort;
		return -1;
	}
	
	@Override
	void startObex() {
		if (sseThread!=null && sseThread.isAlive() &&
				(obexThread==null || !obexThread.isAlive()))
			try {
				// From 0x15 upward, port 0 lets the system choose a free port, and obexPort then
				// takes the port actually bound.
				obexSocket = new ServerSocket(api<0x15 ? obexPort : 0);
				obexPort = obexSocket.getLocalPort();
				obexServer = new IpServer(obexSocket, getConnection(), allowIP, this);
				obexThread = new Thread(obexServer,"IP Obex server");
				obexThread.start();
			} catch (IOException ex) {
				ex.printStackTrace();
				obexSocket = null;
			}
	}
	
	
	@Override
	void stopObex() {
		// The server is closed before the thread is interrupted, and the join waits at most 1000
		// ms.
		if (obexServer!=null)
			obexServer.close();
		obexServer = null;
		if (obexThread!=null && obexThread.isAlive()){
			try {
				obexThread.interrupt();
				obexThread.join(1000);
			} catch (Exception e) { }
		}
		obexThread = null;
	}

}
