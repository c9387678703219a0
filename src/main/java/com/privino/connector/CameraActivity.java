/*
 * Opens a camera, shows its preview, takes one picture on tap, saves it and reports the outcome to
 * ConnectorService as a message. The service binding and the camera open both start in onCreate. A
 * result produced before the binding completes is kept in result and sent from onServiceConnected.
 * Sending the result always finishes the activity, and onDestroy releases the camera and unbinds.
 */
package com.privino.connector;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes one photo for the PC's "photo" command: the camera given by the intent's "camera" extra
 * is previewed, a tap takes the picture, and the saved file's path goes back to the PC through
 * the service.
 */
public class CameraActivity extends Activity implements ServiceConnection, View.OnClickListener {

	Camera camera;
	Messenger service;
	Message result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindService(new Intent(this, ConnectorService.class), this, Context.BIND_AUTO_CREATE);
		camera = CameraFactory.create().openCamera(getIntent().getIntExtra("camera", 0));
		// When no camera opens, code 1 is queued with no path, and the activity stays open until
		// the service binds and send finishes it.
		if (camera == null) {
			sendResult(1, null);
			return;
		}
		CameraPreview preview = new CameraPreview(this, camera);
		preview.setOnClickListener(this);
		setContentView(preview);
	}

	public void onClick(View v) {
		// Only the JPEG callback is given; the shutter and raw callbacks are null.
		camera.takePicture(null, null, new PhotoCaptureCallback(this));
	}

	/**
	 * Writes the JPEG bytes to a new file in the public DCIM directory.
	 */
	void savePhoto(byte[] data) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dir.mkdirs();
		// The name comes from the current time in milliseconds, so a time of 1000 gives
		// IMG_1000.jpg.
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				// The stream is closed even when write throws, and a failure in write or close
				// leads to code 1.
				out.close();
			}
			sendResult(0, file.getPath());
		} catch (IOException e) {
			sendResult(1, null);
		}
	}

	/**
	 * Service message 9: the code and the file's path, sent once bound; then the screen closes.
	 */
	void sendResult(int code, String path) {
		// Example: a saved photo gives what 9, arg1 0 and the path under result_filename, while a
		// failure gives arg1 1 and a null path.
		result = Message.obtain(null, 9, code, 0);
		result.getData().putString("result_filename", path);
		if (service != null) {
			send();
		}
	}

	void send() {
		try {
			service.send(result);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Clearing result keeps onServiceConnected from sending it a second time after a rebind.
		result = null;
		finish();
	}

	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = new Messenger(binder);
		if (result != null) {
			send();
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}

	@Override
	protected void onDestroy() {
		if (camera != null) {
			camera.release();
		}
		unbindService(this);
		super.onDestroy();
	}
}
