package com.lordenix.android.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Fetches grid pictures sized to width x height, showing the loading picture meanwhile. The
 * grid screen (NewIndexActivity) only sets it up.
 */
public class ImageFetcher {

	private final Context context;
	private final int imageWidth;
	private final int imageHeight;
	private Bitmap loadingBitmap;

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		this.context = context;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	/** The picture shown while a fetch runs. */
	public void setLoadingImage(int resId) {
		loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
