package com.privino.connector.handler;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	private MediaScannerConnection scanner;
	public Uri scannedUri=null;
	private String path;
	public int state;
	
	public MediaScanner(Context context, String path){
		this.path = path;
		state = 1;
		scanner = new MediaScannerConnection(context, this);
		scanner.connect();
	}
	
	synchronized Uri awaitScan(int timeout){
		try {
			wait(timeout);
			return (state==3) ? scannedUri : null;
		} catch (InterruptedException e) { }
		return null;
	}

	@Override
	public void onMediaScannerConnected() {
		state=2;
		scanner.scanFile(path, null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		scanner.disconnect();
		scanner = null;
		synchronized(this){
			scannedUri = uri;
			state=3;
			notify();
		}
	}

}
