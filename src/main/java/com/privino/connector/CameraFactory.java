package com.privino.connector;

import android.hardware.Camera;
import android.util.Log;

class CameraFactory {

	/**
	 * Uses MultiCameraFactory if it can be loaded. Otherwise it falls back to this base factory.
	 */
	static CameraFactory create() {
		try {
			Class.forName("com.privino.connector.MultiCameraFactory");
			return new MultiCameraFactory();
		}
		catch( Exception e ) {
			return new CameraFactory();
		}
	}

	Camera openCamera(int which) {
		Camera camera = null;
		try {
			// which is ignored and the default camera is opened. Returns null if opening fails.
			camera = Camera.open();
		} catch (Exception e) {
			Log.e("Camera", "Unable to open Camera", e);
		}
		
		return camera;
	}

	int getCameraCount() {
		return 1;
	}

}
