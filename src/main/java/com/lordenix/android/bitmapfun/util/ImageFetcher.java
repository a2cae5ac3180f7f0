package com.lordenix.android.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lordenix.android.widgets.ImageView.AsyncImageLoader;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Fetches grid pictures sized to width x height, showing the loading picture meanwhile.
 */
public class ImageFetcher {

	private final Context context;
	private final int imageWidth;
	private final int imageHeight;
	private Bitmap loadingBitmap;
	private final AsyncImageLoader loader;
	/** The picture each view waits for: a recycled view shows only its latest one. */
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		this.context = context;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		loader = new AsyncImageLoader(context);
	}

	/** The picture shown while a fetch runs. */
	public void setLoadingImage(int resId) {
		loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/** Shows the loading picture in imageView, then the picture at url once fetched. */
	public void loadImage(final String url, final ImageView imageView) {
		wanted.put(imageView, url);
		imageView.setImageBitmap(loadingBitmap);
		loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null && imageUrl.equals(wanted.get(imageView))) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}
}
