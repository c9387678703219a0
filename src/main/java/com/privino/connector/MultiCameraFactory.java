/*
 * Opens the camera with the given index and returns null instead of throwing when that fails;
 * CameraActivity turns the null into result code 1.
 */
package com.privino.connector;

import android.hardware.Camera;
import android.util.Log;

/**
 * The CameraFactory for devices with several cameras: opens the one asked for.
 */
class MultiCameraFactory extends CameraFactory {

	@Override
	Camera openCamera(int which) {
		try {
			return Camera.open(which);
		} catch (Exception e) {
			Log.e("Camera", "Unable to open Camera " + which, e);
			return null;
		}
	}
}
