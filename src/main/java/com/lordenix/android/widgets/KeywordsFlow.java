/*
 * Keeps a list of keyword strings and, on go2Show, rebuilds its children from it: one TextView per
 * keyword, measured first so a random top-left margin keeps it inside the frame, then given a
 * fade-and-scale animation from createAnimation. When the frame has no size yet, go2Show stores
 * the animation type in pendingShow, and onSizeChanged replays it once a real size arrives. The
 * list persists between calls, so feedKeyword and rubKeywords shape what the next go2Show draws.
 * The click listener must be set before go2Show to reach the new labels.
 */
package com.lordenix.android.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Scatters fed keywords as tappable labels over the view: go2Show replaces the labels shown with
 * the keywords fed since the last rubKeywords, each at a random spot and text size, animated in.
 */
public class KeywordsFlow extends FrameLayout {

    /**
     * Labels grow in from nothing.
     */
    public static final int ANIMATION_IN = 1;
    /**
     * Labels shrink in from twice their size.
     */
    public static final int ANIMATION_OUT = 2;

    /**
     * Text size range in sp, both ends included: go2Show picks 14 + nextInt(9), so 14 to 22.
     */
    private static final int MIN_TEXT_SIZE = 14;
    private static final int MAX_TEXT_SIZE = 22;

    /**
     * Labels are added in list order, so later keywords are drawn on top where labels overlap.
     */
    private final List<String> keywords = new ArrayList<>();
    private final Random random = new Random();
    /**
     * Milliseconds for each label's animation; read when go2Show builds the animations, so a
     * change affects only later shows.
     */
    private long duration = 800L;
    private OnClickListener itemClickListener;
    /**
     * Animation type waiting for the first layout, or 0.
     */
    private int pendingShow;

    public KeywordsFlow(Context context) {
        super(context);
    }

    public KeywordsFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOnItemClickListener(OnClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Duplicates are kept, and each one gets its own label.
     */
    public void feedKeyword(String keyword) {
        keywords.add(keyword);
    }

    public void rubKeywords() {
        keywords.clear();
    }

    public void go2Show(int animType) {
        // Zero width or height means the view is not laid out yet; the type is parked and replayed
        // from onSizeChanged.
        if (getWidth() == 0 || getHeight() == 0) {
            pendingShow = animType;
            return;
        }
        // Old labels are dropped first, so calling go2Show twice does not stack labels.
        removeAllViews();
        for (String keyword : keywords) {
            TextView tv = new TextView(getContext());
            tv.setText(keyword);
            tv.setGravity(Gravity.CENTER);
            // Each colour channel is 80 to 199, which keeps colours away from pure black and pure
            // white.
            tv.setTextColor(Color.rgb(80 + random.nextInt(120), 80 + random.nextInt(120), 80 + random.nextInt(120)));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE + random.nextInt(MAX_TEXT_SIZE - MIN_TEXT_SIZE + 1));
            tv.setOnClickListener(itemClickListener);
            // Measuring unconstrained gives the label's natural size, which the margins below need
            // to keep it inside the frame.
            tv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The margin is random in [0, free space). Example: a 1080 px frame and a 200 px label
            // give 0 to 879. A label wider than the frame gets nextInt(1), so margin 0, and it
            // runs off the right edge.
            params.leftMargin = random.nextInt(Math.max(1, getWidth() - tv.getMeasuredWidth()));
            params.topMargin = random.nextInt(Math.max(1, getHeight() - tv.getMeasuredHeight()));
            addView(tv, params);
            tv.startAnimation(createAnimation(animType));
        }
    }

    private AnimationSet createAnimation(int animType) {
        // ANIMATION_OUT starts the scale at 2x; any other value, ANIMATION_IN included, starts at
        // 0x.
        float from = animType == ANIMATION_OUT ? 2f : 0f;
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        // Pivots are at half the label's own size, so each label scales about its centre.
        set.addAnimation(new ScaleAnimation(from, 1f, from, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
        set.setDuration(duration);
        return set;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clearing pendingShow before posting gives one deferred show per parked call; the post
        // adds the views after the layout pass in progress has finished.
        if (pendingShow != 0 && w > 0 && h > 0) {
            final int animType = pendingShow;
            pendingShow = 0;
            post(new Runnable() {
                @Override
                public void run() {
                    go2Show(animType);
                }
            });
        }
    }
}
