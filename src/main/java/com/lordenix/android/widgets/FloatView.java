/*
 * Hosts a draggable floating button that expands into three secondary action icons and snaps to
 * the left or right edge when released. The constructor inflates the icons and wires their clicks
 * to a FloatInterface callback. About 500 ms later it records the button's laid-out spot as the
 * right-docked position and its mirror image as the left one. Touches flow through ViewDragHelper:
 * onInterceptTouchEvent and onTouchEvent feed it, onViewReleased calls moveToSide, and
 * computeScroll drives the settle animation. Expanding and collapsing share the iconAnimStarted
 * guard and a 500 ms timer that flips expanded once the motion ends, and dragging and hiding both
 * wait on that flag.
 */
package com.lordenix.android.widgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordenix.android.R;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.SPUtils;

public class FloatView extends RelativeLayout {
	private static final int INIT_POSITION_STATE = 0;
	private static final int LEFT_POSITION_STATE = 1;
	private static final int RIGHT_POSITION_STATE = 2;
	/**
	 * Docking side after the last release: INIT until the first drag ends, then LEFT or RIGHT;
	 * only moveIconsToPosition reads it.
	 */
	private int position = INIT_POSITION_STATE;

	private ViewDragHelper mDragger;
	ImageView ftIcon, fabText, fabPic, fabVideo;
	boolean expanded = false;
	boolean iconAnimStarted = false;
	boolean isVoteTopic = false;// false代表非投票 true代表投票
	/**
	 * Left coordinate of the main button when docked left, set by initPostion; it stays zero until
	 * then, which blocks dragging through positionInited.
	 */
	int leftPosition = 0;
	/**
	 * Left coordinate when docked right, which is where layout first placed the button.
	 */
	int rightPosition = 0;
	/**
	 * Top the button settles at on either side, so any vertical drag is undone on release.
	 */
	int topPosition = 0;

	/**
	 * Half of float_icon_size; moveToSide adds it to the button's left edge to get its centre.
	 */
	float ballRadius = 0;
	/**
	 * Off by default, so nothing drags until setDragger(true) is called.
	 */
	boolean isDraggable = false;
	FloatInterface iconClickListener;
	Handler handler = new Handler();
	/**
	 * Pending fade-out queued by setIconsInvisible, kept so setIconsVisible can cancel it.
	 */
	Runnable hideRunnable;

	public interface FloatInterface {
		void onClickIcon(int selected);
	}

	public FloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.float_icons, this);
		ftIcon = (ImageView) findViewById(R.id.ft_icon);
		fabText = (ImageView) findViewById(R.id.fabText);
		fabPic = (ImageView) findViewById(R.id.fabPic);
		fabVideo = (ImageView) findViewById(R.id.fabVideo);
		ballRadius = getResources().getDimension(R.dimen.float_icon_size) / 2;

		// The first-use artwork shows only on Lollipop and later, and only until the normal click
		// listener stores "publish_dynamic".
		if (overLOLLIPOP()
				&& !SPUtils.contains(getContext(), "publish_dynamic")) {
			ftIcon.setImageResource(R.mipmap.ft_icon_first);
		} else {
			ftIcon.setImageResource(R.mipmap.ft_icon);
		}
		fabText.setImageResource(R.mipmap.wz_icon);
		fabPic.setImageResource(R.mipmap.pic_icon);
		fabVideo.setImageResource(R.mipmap.vd_icon);

		setOnClickForNormal();

		// 初始化各icon位置
		handler.postDelayed(new Runnable() {
			public void run() {
				// Deferred 500 ms so the children have normally been laid out; before layout their
				// edges read zero and positionInited stays false.
				initPostion(ftIcon);
			}
		}, 500);
		// Each secondary icon reports a fixed code: text 3, picture 1, video 2; the vote listener
		// uses 4.
		fabText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iconClickListener != null)
					iconClickListener.onClickIcon(3);
			}
		});
		fabPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iconClickListener != null)
					iconClickListener.onClickIcon(1);
			}
		});
		fabVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Storing "publish_video" retires the first-use video artwork that expandIcons
				// would otherwise show on later expansions.
				SPUtils.put(getContext(), "publish_video",
						System.currentTimeMillis());
				fabVideo.setImageResource(R.mipmap.vd_icon);
				if (iconClickListener != null)
					iconClickListener.onClickIcon(2);
			}
		});

		mDragger = ViewDragHelper.create(this, 1.0f,
				new ViewDragHelper.Callback() {
					@Override
					public boolean tryCaptureView(View view, int pointerId) {
						// Capture needs dragging enabled, initPostion to have run and the icons
						// collapsed, so an open menu cannot be dragged.
						return isDraggable && positionInited() && !expanded;
					}

					@Override
					public int clampViewPositionHorizontal(View child,
							int left, int dx) {
						// The right bound subtracts the left padding again, keeping equal margins
						// on both sides; e.g. width 1080, child 120 and padding 20 give a left in
						// [20, 940].
						final int leftBound = getPaddingLeft();
						final int rightBound = getWidth() - child.getWidth()
								- leftBound;

						final int newLeft = Math.min(
								Math.max(left, leftBound), rightBound);
						return newLeft;
					}

					@Override
					public int clampViewPositionVertical(View child, int top,
							int dy) {
						int paddingTop = getPaddingTop();
						// The vertical range runs from the top padding to the bottom edge, with no
						// bottom padding applied.
						int bottomBound = getHeight() - child.getHeight();

						int newTop = Math.min(Math.max(top, paddingTop),
								bottomBound);
						return newTop;
					}

					@Override
					public int getViewHorizontalDragRange(View child) {
						return getMeasuredWidth() - child.getMeasuredWidth();
					}

					@Override
					public int getViewVerticalDragRange(View child) {
						return getMeasuredHeight() - child.getMeasuredHeight();
					}

					@Override
					public void onViewReleased(View releasedChild,
							float xvel, float yvel) {
						// The invalidate starts the computeScroll loop that animates the settle.
						moveToSide(releasedChild);
						invalidate();
					}

				});
	}

	private void setPositionState(int state) {
		position = state;
	}

	/**
	 * Replaces the main button's listener so a click reports code 4 instead of expanding;
	 * setOnClickForNormal restores the expanding behaviour.
	 */
	public void setOnClickForVote() {
		ftIcon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (iconClickListener != null) {
					iconClickListener.onClickIcon(4);
				}
			}
		});
	}

	public void setOnClickForNormal() {
		ftIcon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Recording the click retires the first-use main-button artwork chosen in the
				// constructor.
				SPUtils.put(getContext(), "publish_dynamic",
						System.currentTimeMillis());
				if (!expanded) {
					expandIcons();
				} else {
					collapseIcons();
				}
			}
		});
	}

	/**
	 * 切换为投票图标
	 */
	public void changeFtIconForVote() {
		ftIcon.setImageResource(R.mipmap.vote_float_btn);
		// collapseIcons reads this flag to keep the vote artwork instead of restoring ft_icon1.
		isVoteTopic = true;
	}

	/**
	 * 切换为正常图标
	 */
	public void changeFtIconNormal() {
		ftIcon.setImageResource(R.mipmap.ft_icon1);
		isVoteTopic = false;
	}

	private boolean overLOLLIPOP() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	private boolean positionInited() {
		// Stays false while layout has not run or while the button's right edge touches the
		// container edge, keeping dragging off.
		return leftPosition > 0;
	}

	public void setDragger(boolean draggable) {
		isDraggable = draggable;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	private void expandIcons() {
		// Taps are ignored while an expand or collapse is still running, so they cannot stack
		// animations within the 500 ms.
		if (!iconAnimStarted) {
			// The plain artwork goes in first; the delayed task swaps in the first-use video
			// artwork only when "publish_video" was never stored and the device runs Lollipop or
			// later.
			fabVideo.setImageResource(R.mipmap.vd_icon);

			handler.postDelayed(new Runnable() {
				public void run() {
					if (!SPUtils.contains(getContext(), "publish_video")
							&& overLOLLIPOP()) {
						fabVideo.setImageResource(R.mipmap.vd_icon_first);
					} else {
						fabVideo.setImageResource(R.mipmap.vd_icon);
					}
				}
			}, 500);

			// The icons become visible before animating so the fade-in from alpha 0 can be seen.
			fabText.setVisibility(View.VISIBLE);
			fabPic.setVisibility(View.VISIBLE);
			fabVideo.setVisibility(View.VISIBLE);

			iconAnimStarted = true;
			ftIcon.setVisibility(View.VISIBLE);

			Drawable drawable = getResources().getDrawable(
					R.drawable.expand_ft_icon);
			ftIcon.setImageDrawable(drawable);

			// The cast needs expand_ft_icon to be a frame animation; one-shot playback stops on
			// its last frame until the timer swaps in ft_icon15.
			AnimationDrawable anim = (AnimationDrawable) drawable;
			anim.setOneShot(true); // 动画只播放一次
			anim.start();

			// Fires as the slowest icon animation ends, so expanded flips only after all motion
			// stops.
			handler.postDelayed(new Runnable() {
				public void run() {
					expanded = true;
					iconAnimStarted = false;
					ftIcon.setImageResource(R.mipmap.ft_icon15);
				}
			}, 500);
			float textCurTranslationY = fabText.getTranslationY();
			// Each icon rises through a mid offset to an end offset relative to its current
			// translation, spinning from 360 to 0 and fading in.
			ObjectAnimator icon0Anim1 = ObjectAnimator
					.ofFloat(fabText, "translationY", textCurTranslationY,
							textCurTranslationY
									- getResources().getDimension(
											R.dimen.expand_text_mid),
							textCurTranslationY
									- getResources().getDimension(
											R.dimen.expand_text_end));

			ObjectAnimator icon0Anim6 = ObjectAnimator.ofFloat(fabText,
					"rotation", new float[] { 360, 0 });

			ObjectAnimator icon0Anim2 = ObjectAnimator.ofFloat(fabText,
					"alpha", new float[] { 0f, 1f });

			AnimatorSet anim0Set = new AnimatorSet();
			anim0Set.play(icon0Anim1).with(icon0Anim2).with(icon0Anim6);
			// The durations and delays stagger the icons but all end together: 500 + 0, 450 + 50
			// and 400 + 100 are each 500 ms, matching the timer.
			anim0Set.setDuration(500);
			anim0Set.start();

			float picCurTranslationY = fabPic.getTranslationY();
			ObjectAnimator icon1Anim1 = ObjectAnimator
					.ofFloat(fabPic, "translationY", picCurTranslationY,
							picCurTranslationY
									- getResources().getDimension(
											R.dimen.expand_pic_mid),
							picCurTranslationY
									- getResources().getDimension(
											R.dimen.expand_pic_end));

			ObjectAnimator icon1Anim6 = ObjectAnimator.ofFloat(fabPic,
					"rotation", new float[] { 360, 0 });

			ObjectAnimator icon1Anim3 = ObjectAnimator.ofFloat(fabPic, "alpha",
					new float[] { 0f, 1f });

			AnimatorSet anim1Set = new AnimatorSet();
			anim1Set.play(icon1Anim1).with(icon1Anim3).with(icon1Anim6);
			anim1Set.setDuration(450);
			anim1Set.setStartDelay(50);
			anim1Set.start();

			float videoCurTranslationY = fabVideo.getTranslationY();
			ObjectAnimator icon2Anim1 = ObjectAnimator.ofFloat(fabVideo,
					"translationY", videoCurTranslationY,
					videoCurTranslationY
							- getResources().getDimension(
									R.dimen.expand_video_mid),
					videoCurTranslationY
							- getResources().getDimension(
									R.dimen.expand_video_end));
			ObjectAnimator icon2Anim6 = ObjectAnimator.ofFloat(fabVideo,
					"rotation", new float[] { 360, 0 });

			ObjectAnimator icon2Anim4 = ObjectAnimator.ofFloat(fabVideo,
					"alpha", new float[] { 0f, 1f });

			AnimatorSet anim2Set = new AnimatorSet();
			anim2Set.play(icon2Anim1).with(icon2Anim4).with(icon2Anim6);
			anim2Set.setDuration(400);
			anim2Set.setStartDelay(100);
			anim2Set.start();

		}

	}

	private void collapseIcons() {
		if (!iconAnimStarted) {

			fabVideo.setImageResource(R.mipmap.vd_icon);

			// expanded stays true until the timer below fires, so a caller that checks it during a
			// collapse still sees true.
			iconAnimStarted = true;
			ftIcon.setVisibility(View.VISIBLE);

			Drawable drawable = getResources().getDrawable(
					R.drawable.collapse_ft_icon);
			ftIcon.setImageDrawable(drawable);

			AnimationDrawable anim = (AnimationDrawable) drawable;
			anim.setOneShot(true); // 动画只播放一次
			anim.start();

			// The icons are hidden only at the end of the 500 ms animations; the main button keeps
			// the vote artwork when isVoteTopic is set.
			handler.postDelayed(new Runnable() {
				public void run() {
					expanded = false;
					iconAnimStarted = false;
					if (!isVoteTopic) {
						ftIcon.setImageResource(R.mipmap.ft_icon1);
					}
					fabText.setVisibility(View.INVISIBLE);
					fabPic.setVisibility(View.INVISIBLE);
					fabVideo.setVisibility(View.INVISIBLE);
				}
			}, 500);

			// Each icon first lifts by collapse_distance, then moves by its expand end offset back
			// toward its start; e.g. at -300 after expanding with an end of 300, the path is -300,
			// then -300 minus collapse_distance, then 0.
			float textCurTranslationY = fabText.getTranslationY();
			ObjectAnimator icon0Anim1 = ObjectAnimator
					.ofFloat(fabText, "translationY", textCurTranslationY,
							textCurTranslationY
									- getResources().getDimension(
											R.dimen.collapse_distance),
							getResources().getDimension(R.dimen.expand_text_end)
									+ textCurTranslationY);

			ObjectAnimator icon0Anim6 = ObjectAnimator.ofFloat(fabText,
					"rotation", new float[] { 0, 360 });

			ObjectAnimator icon0Anim2 = ObjectAnimator.ofFloat(fabText,
					"alpha", new float[] { 1f, 0f });

			AnimatorSet anim0Set = new AnimatorSet();
			anim0Set.play(icon0Anim1).with(icon0Anim2).with(icon0Anim6);
			anim0Set.setDuration(500);

			anim0Set.start();

			float picCurTranslationY = fabPic.getTranslationY();
			ObjectAnimator icon1Anim1 = ObjectAnimator.ofFloat(fabPic,
					"translationY", picCurTranslationY, picCurTranslationY
							- getResources().getDimension(
									R.dimen.collapse_distance), getResources()
							.getDimension(R.dimen.expand_pic_end)
							+ picCurTranslationY);

			ObjectAnimator icon1Anim6 = ObjectAnimator.ofFloat(fabPic,
					"rotation", new float[] { 0, 360 });

			ObjectAnimator icon1Anim3 = ObjectAnimator.ofFloat(fabPic, "alpha",
					new float[] { 1f, 0f });

			AnimatorSet anim1Set = new AnimatorSet();
			anim1Set.play(icon1Anim1).with(icon1Anim3).with(icon1Anim6);
			anim1Set.setDuration(450);
			anim1Set.setStartDelay(50);
			anim1Set.start();

			float videoCurTranslationY = fabVideo.getTranslationY();
			ObjectAnimator icon2Anim1 = ObjectAnimator.ofFloat(
					fabVideo,
					"translationY",
					videoCurTranslationY,
					videoCurTranslationY
							- getResources().getDimension(
									R.dimen.collapse_distance), getResources()
							.getDimension(R.dimen.expand_video_end)
							+ videoCurTranslationY);

			ObjectAnimator icon2Anim6 = ObjectAnimator.ofFloat(fabVideo,
					"rotation", new float[] { 0, 360 });

			ObjectAnimator icon2Anim4 = ObjectAnimator.ofFloat(fabVideo,
					"alpha", new float[] { 1f, 0f });

			AnimatorSet anim2Set = new AnimatorSet();
			anim2Set.play(icon2Anim1).with(icon2Anim4).with(icon2Anim6);
			anim2Set.setDuration(400);
			anim2Set.setStartDelay(100);
			anim2Set.start();

		}

	}

	public boolean isIconsExpanded() {
		return expanded;
	}

	/** 折叠全部图标icon **/
	public void collapseFloatingButtons() {
		// Acts only when the menu is open; a collapse already running is ignored by the guard in
		// collapseIcons.
		if (expanded) {
			collapseIcons();
		}
	}

	/** 使全部图标icon不可见 **/
	public void setIconsInvisible(final boolean anim) {
		// When the menu is open, the fade-out waits 500 ms for the collapse to finish before
		// hiding the whole view.
		if (expanded) {
			collapseIcons();
			hideRunnable = new Runnable() {
				public void run() {
					setInvisible(anim, FloatView.this);
				}
			};
			handler.postDelayed(hideRunnable, 500);
		} else {
			setInvisible(anim, FloatView.this);
		}
	}

	/** 使全部图标icon可见 **/
	public void setIconsVisible(final boolean anim) {
		// Cancelling the pending fade stops a quick hide-then-show from ending hidden.
		if (hideRunnable != null) {
			handler.removeCallbacks(hideRunnable);
		}
		setVisible(anim, FloatView.this);
		// Showing the view also closes the menu if it is still open.
		collapseFloatingButtons();
	}

	private void setVisible(boolean anim, View view) {
		// Fades this layout's alpha over 350 ms, or sets it at once when anim is false; the
		// visibility flag is left unchanged.
		if (anim) {
			ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "alpha",
					new float[] { 0f, 1f });
			anim1.setDuration(350);
			anim1.start();
		} else
			view.setAlpha(1f);
	}

	private void setInvisible(boolean anim, View view) {
		// Fades the alpha to 0 over 200 ms, or sets it at once when anim is false; the visibility
		// flag is left unchanged.
		if (anim) {
			ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "alpha",
					new float[] { 1f, 0f });
			anim1.setDuration(200);
			anim1.start();
		} else
			view.setAlpha(0f);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Interception begins once the helper sees a drag past the touch slop on a capturable
		// child; from then on, events reach onTouchEvent.
		return mDragger.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mDragger.processTouchEvent(event);
		return false;
	}

	@Override
	public void computeScroll() {
		// Runs each frame after invalidate and keeps invalidating until the settle animation
		// finishes.
		if (mDragger.continueSettling(true)) {
			invalidate();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Clickable children consume ACTION_DOWN, so the gesture keeps passing through
		// onInterceptTouchEvent, where the drag helper can take it over.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setClickable(true);
		}
	}

	public void setIconsClickListener(FloatInterface listener) {
		iconClickListener = listener;
	}

	public void initPostion(View view) {
		// Treats the inflated position as right-docked and mirrors its right margin for the left
		// side; e.g. width 1080, left 900 and right 1020 give leftPosition 60 and rightPosition
		// 900.
		leftPosition = getMeasuredWidth() - view.getRight();
		rightPosition = view.getLeft();
		topPosition = view.getTop();
		L.d("float", " init position. left:" + leftPosition + " right:"
				+ rightPosition + " top:" + topPosition);
	}

	public void initPostion() {
		initPostion(ftIcon);
	}

	private void moveToSide(View view) {
		float left = view.getLeft();
		// Compares the button centre with the container middle; e.g. width 1080, radius 60 and
		// left 400 give 460 < 540, so the button docks left.
		if (ballRadius + left < getMeasuredWidth() / 2) {
			mDragger.settleCapturedViewAt(leftPosition, topPosition);
			L.d("float", " LEFT MOVING: dragger settles view at left:"
					+ leftPosition + " top:" + topPosition);
			// The secondary icons jump sideways at once while the main button animates to its
			// side.
			moveLeft(fabText);
			moveLeft(fabPic);
			moveLeft(fabVideo);
			setPositionState(LEFT_POSITION_STATE);
		} else {
			mDragger.settleCapturedViewAt(rightPosition, topPosition);
			L.d("float", " RIGHT MOVING: dragger settles view at left:"
					+ leftPosition + " top:" + topPosition);
			moveRight(fabText);
			moveRight(fabPic);
			moveRight(fabVideo);
			setPositionState(RIGHT_POSITION_STATE);
		}
	}

	public void moveIconsToPosition() {
		// Reapplies left docking to every child, since a layout pass puts children back at their
		// layout positions; the cast requires every child to be an ImageView.
		if (position == LEFT_POSITION_STATE) {
			L.d("float", " on layout:  move views offset left and right:");
			for (int i = 0; i < getChildCount(); i++) {
				moveLeft((ImageView) getChildAt(i));
			}
		}
	}

	private void moveLeft(ImageView view) {
		// Shifts by the distance between the two docked lefts, e.g. 60 - 900 = -840; the shift is
		// skipped when the view's left already equals leftPosition.
		int offset = leftPosition - rightPosition;
		if (view.getLeft() != leftPosition)
			view.offsetLeftAndRight(offset);
	}

	private void moveRight(ImageView view) {
		// Applies the opposite shift, +840 in the same example, and skips it when the view is
		// already at rightPosition.
		int offset = rightPosition - leftPosition;
		if (view.getLeft() != rightPosition)
			view.offsetLeftAndRight(offset);
	}

}
