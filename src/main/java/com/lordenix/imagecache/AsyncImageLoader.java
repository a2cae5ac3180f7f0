package com.lordenix.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lordenix.util.StringUtils;
import com.lordenix.util.ToolFor9Ge;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The main version's picture loader ({@link com.lordenix.android.widgets.ImageView.AsyncImageLoader})
 * with the old screens' way of putting a picture straight into a view.
 */
public class AsyncImageLoader extends com.lordenix.android.widgets.ImageView.AsyncImageLoader {

	/** The URL each view waits for, so a reused list row only shows its latest picture. */
	private final Map<ImageView, String> pending = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public AsyncImageLoader(Context context) {
		super(context);
	}

	public void downloadImageSetView(String imageUrl, boolean cache2Memory, ImageView imageView) {
		downloadImageSetView(imageUrl, cache2Memory, imageView, 0, 0, 0);
	}

	/**
	 * Shows the picture in the view, cut in the middle to the width:height ratio and scaled to
	 * width x height (ratio 0 shows it as it is). An empty URL leaves the view as it is, and
	 * drops the picture that the view waited for.
	 */
	public void downloadImageSetView(String imageUrl, boolean cache2Memory, final ImageView imageView,
			final float ratio, final float width, final float height) {
		if (StringUtils.isEmpty(imageUrl)) {
			pending.remove(imageView);
			return;
		}
		pending.put(imageView, imageUrl);
		downloadImage(imageUrl, cache2Memory, new ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String url) {
				if (bitmap == null || !url.equals(pending.get(imageView))) {
					return;
				}
				pending.remove(imageView);
				imageView.setImageBitmap(ratio > 0 ? ToolFor9Ge.zoomImg(bitmap, ratio, width, height) : bitmap);
			}
		});
	}
}
