package com.privino.connector.handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class SseConnection extends CommandHandler {
	
	Socket socket;
	
	public SseConnection(Socket client, Command cmd){
		super(cmd);
		socket = client;
		setAuthorized(isLoopback());
	}
	

	@Override
	protected InputStream openInputStream() throws IOException {
		return socket.getInputStream();
	}

	
	@Override
	protected OutputStream openOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	
	@Override
	protected void onStreamClosed() throws IOException {
		socket.close();
	}

	
	@Override
	protected int getProtocolVersion() {
		return isLoopback() ? 1 : 2;
	}
	
	boolean isLoopback(){
		return socket.getInetAddress().isLoopbackAddress();
	}

}
