/*
 * Builds its whole screen in code: a black ViewPager whose adapter makes one ImageView per URL as
 * pages are needed and removes it when the pager drops it. Every image shares one listener, which
 * finishes the activity.
 */
package com.lordenix.activity.dynamic;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.lordenix.imagecache.AsyncImageLoader;

/**
 * A post's pictures full screen, to swipe through; opens on extra "currentItem" of the URLs in
 * "picUrl". A tap closes it.
 */
public class ShowPicActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView further down, or the window feature can no longer
		// be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final String[] picUrl = getIntent().getStringArrayExtra("picUrl");
		final AsyncImageLoader loader = new AsyncImageLoader(this);
		final View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		ViewPager viewPager = new ViewPager(this);
		viewPager.setBackgroundColor(Color.BLACK);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// A missing extra gives an empty pager instead of a null dereference.
				return picUrl == null ? 0 : picUrl.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ShowPicActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setOnClickListener(close);
				loader.downloadImageSetView(picUrl[position], false, imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setContentView(viewPager);
		// This is called once the adapter is set, so the pager has pages to move to; without the
		// extra it stays on the first picture.
		viewPager.setCurrentItem(getIntent().getIntExtra("currentItem", 0));
	}
}
