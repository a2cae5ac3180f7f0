/*
 * Swipes through a post's pictures with a row of dots underneath. initData stores the URLs and
 * image loader. setImgClickListener and isScoll must be called before initUI, because initUI reads
 * them. initUI rebuilds one ImageView and one dot per URL, puts the views in a ViewPager, and
 * updates the dots as pages change. It optionally starts a self-reposting timer that turns the
 * pages in a loop. destoryBitmaps stops that timer and clears the pictures.
 */
package com.lordenix.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordenix.imagecache.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

/** The pictures of a post as pages to swipe, with a dot per picture. */
public class SlideShowView extends FrameLayout {

	/**
	 * Milliseconds between automatic page turns.
	 */
	private static final int SLIDE_INTERVAL = 5000;

	/**
	 * Empty until initData, so initUI called first builds no pages and never uses the null loader.
	 */
	private String[] imageUrls = new String[0];
	private AsyncImageLoader loader;
	private final List<ImageView> imageViews = new ArrayList<ImageView>();
	private final List<View> dots = new ArrayList<View>();
	private ViewPager viewPager;
	private View.OnClickListener imgClickListener;
	private boolean autoSlide;

	/**
	 * Reposts itself on every run, so once started it keeps going until removeCallbacks. With 3
	 * pictures the pages go 0, 1, 2, 0.
	 */
	private final Runnable slide = new Runnable() {
		@Override
		public void run() {
			if (viewPager != null && imageViews.size() > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
			}
			// The repost happens even with one picture or none, when there is nothing to turn.
			postDelayed(this, SLIDE_INTERVAL);
		}
	};

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Called when a picture is tapped. */
	public void setImgClickListener(View.OnClickListener imgClickListener) {
		this.imgClickListener = imgClickListener;
	}

	/** Lets the show turn to the next picture by itself every 5 seconds. */
	public void isScoll() {
		autoSlide = true;
	}

	public void initData(String[] imageUrls, AsyncImageLoader loader) {
		this.imageUrls = imageUrls;
		this.loader = loader;
	}

	/** Builds the pages and dots for the pictures given to initData. */
	public void initUI(Context context) {
		// Clearing first lets initUI run again with new data without stacking old pages or dots.
		removeAllViews();
		imageViews.clear();
		dots.clear();
		LinearLayout dotLayout = new LinearLayout(context);
		// 6 dp in pixels. At density 2, each dot is 12 px with 6 px side margins and a 12 px
		// bottom margin.
		int dotSize = (int) (6 * getResources().getDisplayMetrics().density);
		for (String url : imageUrls) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The listener is read now, so setting it after initUI leaves these pages without it.
			imageView.setOnClickListener(imgClickListener);
			loader.downloadImageSetView(url, false, imageView);
			imageViews.add(imageView);
			View dot = new View(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
			params.setMargins(dotSize / 2, 0, dotSize / 2, dotSize);
			dotLayout.addView(dot, params);
			dots.add(dot);
		}
		viewPager = new ViewPager(context);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Hands out the prebuilt views instead of creating new ones. destroyItem only
				// detaches them, and they stay in imageViews for later reuse.
				container.addView(imageViews.get(position));
				return imageViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markDot(position);
			}
		});
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(dotLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		// Page 0 was set before the page listener existed, so its dot is marked here directly.
		markDot(0);
		// Removing any earlier post first keeps a repeated initUI from running two timers.
		removeCallbacks(slide);
		if (autoSlide) {
			postDelayed(slide, SLIDE_INTERVAL);
		}
	}

	private void markDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setBackgroundColor(i == position ? Color.WHITE : Color.GRAY);
		}
	}

	/** The picture on show. */
	public int getCurrentItem() {
		// Returns 0 until initUI has built the pager.
		return viewPager == null ? 0 : viewPager.getCurrentItem();
	}

	/** Stops the show and lets go of its pictures. */
	public void destoryBitmaps() {
		// Only another initUI with autoSlide set restarts the timer.
		removeCallbacks(slide);
		for (ImageView imageView : imageViews) {
			// Drops the drawables while the views themselves stay in the pager.
			imageView.setImageDrawable(null);
		}
	}
}
