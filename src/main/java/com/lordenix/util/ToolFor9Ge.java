package com.lordenix.util;

import android.graphics.Bitmap;

/** Bitmap helpers for the picture grid. */
public class ToolFor9Ge {

	/**
	 * Crops the middle of the bitmap to the width:height ratio and scales it to newWidth x
	 * newHeight. A null bitmap (no thumbnail) stays null.
	 */
	public static Bitmap zoomImg(Bitmap bm, float ratio, float newWidth, float newHeight) {
		if (bm == null) {
			return null;
		}
		int width = bm.getWidth();
		int height = bm.getHeight();
		int cropWidth = width;
		int cropHeight = Math.round(width / ratio);
		if (cropHeight > height) {
			cropHeight = height;
			cropWidth = Math.round(height * ratio);
		}
		Bitmap cropped = Bitmap.createBitmap(bm, (width - cropWidth) / 2, (height - cropHeight) / 2,
				cropWidth, cropHeight);
		return Bitmap.createScaledBitmap(cropped, Math.round(newWidth), Math.round(newHeight), true);
	}
}
