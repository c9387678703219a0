package com.privino.connector.handler;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

class SseServer implements Runnable{
	
	Command owner;
	ServerSocket serverSocket;
	SocketListener listener;
	SseConnection connection;
	Thread connectionThread;
	boolean running;
	
	public SseServer(ServerSocket socket, Command command, SocketListener listener){
		owner = command;
		serverSocket = socket;
		this.listener = listener;
		connection = null;
		connectionThread = null;
		running = false;
	}
	
	public void stop(){
		try {
			running = false;
			if (connection != null)
				connection.stop();
			if (connectionThread != null && connectionThread.isAlive()) {
				connectionThread.interrupt();
				connectionThread.join(1000);
			}
			connection = null;
			connectionThread = null;
		} catch (Exception e) { }
	}
	
	public void sendCode(int code){
		if (connection!=null && connection.isRunning())
			connection.setSmsResult(code);
	}
	
	public void sendMessage(int msgId, String msg){
		if (connection!=null)
			connection.setResult(msgId, msg);
	}
	
	public void setEnabled(boolean enable){
		if (connection!=null) {
			if (enable) connection.resendGuid();
			connection.setAuthorized(enable); 
		}
	}
	
	public void close(){
		stop();
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (Exception e) { }
		serverSocket = null;
	}
	
	@Override
	public void run() {
		try {
			running = true;
			while(running && serverSocket!=null){
				try {
					Socket accepted = serverSocket.accept();
					if (accepted!=null && running) 
						if (owner.getConnection() != null && 
								owner.getConnection().createSink().isActive() &&
								!(!accepted.getInetAddress().isLoopbackAddress() && 
										owner.getConnection().isBlocked(2))){
							if (connectionThread==null || (connectionThread!=null && !connectionThread.isAlive())){
								try {		
									connection = new SseConnection(accepted, owner);
									String address = accepted.getInetAddress().toString()+":"+accepted.getPort();
									connectionThread = new Thread(connection,"IP SSE connection " + address);
									connectionThread.start();
								} catch (Exception e) {
									connection = null;
									connectionThread = null;
								}
							}
							else
								accepted.close();
						}
						else
							accepted.close();
				} catch (IOException e) {
					continue;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
