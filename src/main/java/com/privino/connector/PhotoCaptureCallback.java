/*
 * Handles a captured photo: the bytes are decoded only to check they form an image; on success
 * they are saved through the activity and its camera released, otherwise a toast reports failure.
 */
package com.privino.connector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.widget.Toast;

class PhotoCaptureCallback implements Camera.PictureCallback {
final CameraActivity activity;
	
	PhotoCaptureCallback(CameraActivity activity) {
		this.activity = activity;
	}

	public void onPictureTaken(byte[] data, Camera camera) {
		Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
    	if (b== null) {
    		Toast.makeText(activity.getApplicationContext(), "Image not taken", Toast.LENGTH_SHORT).show();
    	} else {		    	
			Toast.makeText(activity.getApplicationContext(), "Image taken", Toast.LENGTH_SHORT).show();
			
			activity.savePhoto(data);
	    	// On failure the camera stays open.
	    	activity.camera.release();
    	}
	}

}
