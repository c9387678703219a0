/*
 * Drives the photo command from the PC through CameraActivity under Robolectric's camera shadow.
 * openCamera checks the command's answer and builds the activity from the intent the service
 * started. The tests then take a picture, either by tapping or by calling the capture callback
 * directly, and fetch the saved photo back over the OBEX port.
 */
package com.privino.connector;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.privino.connector.handler.PcClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.Socket;
import java.util.List;

import javax.imageio.ImageIO;

public class CameraTest extends AppTest {

	CameraActivity openCamera(PcClient pc, String which) throws Exception {
		assertEquals(asList("0"), pc.call("photo", which));
		// The service starts CameraActivity itself, so the test takes that intent and builds the
		// activity from it with its extras.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(CameraActivity.class, started).setup().get();
	}

	@Test
	public void photoCommandOpensTheCameraAndATapTakesThePicture() throws Exception {
		PcClient pc = connect();
		pc.read();
		CameraActivity activity = openCamera(pc, "1");
		// The argument "1" selects camera id 1, and no toast appears until the tap.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image"));
	}

	@Test
	public void savedPhotoReachesThePc() throws Exception {
		PcClient pc = connect();
		pc.read();
		CameraActivity activity = openCamera(pc, "0");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A real 4 by 3 JPEG is used, so the bytes compared at the end form a valid image.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		new PhotoCaptureCallback(activity).onPictureTaken(jpeg.toByteArray(), activity.camera);
		// Waiting for the activity to finish drains the main looper while the photo is saved.
		await(activity::isFinishing);

		List<Object> result = pc.read();
		// The pushed result holds "result", status 0, and the saved file's path under DCIM.
		assertEquals(asList("result", "0"), result.subList(0, 2));
		String path = (String) result.get(2);
		assertTrue(path.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()));
		// obex answers with a TCP port, and a plain socket with a 20-second read timeout carries
		// the file transfer.
		Socket socket = new Socket("127.0.0.1", Integer.parseInt((String) pc.call("obex").get(1)));
		socket.setSoTimeout(20000);
		PcClient files = new PcClient(socket.getInputStream(), socket.getOutputStream());
		// The file fetched by name must match the JPEG byte for byte, and the GET leaves it in
		// place.
		assertArrayEquals(jpeg.toByteArray(), files.get(PcClient.name(path)));
		assertTrue(new File(path).isFile());
	}
}
