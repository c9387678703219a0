/*
 * Static helpers that read the API level through Platform and turn any Drawable into a Bitmap.
 */
package com.privino.connector.handler;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class AndroidCompat {

	/**
	 * The platform's API level, as Platform reads it.
	 */
	public static int getApiLevel() {
		return Platform.create().getLevel();
	}

	/**
	 * A BitmapDrawable's own bitmap, or the drawable drawn on a new bitmap of its size (1x1 at
	 * least).
	 */
	public static Bitmap toBitmap(Drawable drawable) {
		// A BitmapDrawable whose bitmap is null falls through to drawing.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, which Math.max raises to 1; for example,
		// -1 by 40 gives a 1x40 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds are set to the whole bitmap before draw, so the drawable fills the canvas.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
