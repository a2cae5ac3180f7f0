/*
 * A list view that shows a single footer row at its end, either a running loading animation or an
 * end-of-list message. Public calls only post runnables to a handler built when the view is
 * constructed, so the footer work runs later on that handler's thread. The footer view is inflated
 * lazily and added once, when no footer exists yet, and later calls reuse the cached view and
 * child widgets. checkIfHideFootView hides the end footer when the attached rows are shorter than
 * the usable screen height.
 */
package com.lordenix.android.widgets.observableScrollView;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.ToolUtils;

/**
 * 一个列表该滑到底部了
 */
public class FooterRecyclerView extends ObservableRecyclerView {

    private Context mContext;
    private ImageView pull_up_anim;
    private TextView footTv;
    private View footView;

    public FooterRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public FooterRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FooterRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    /**
     * Builds the footer on first use, makes it visible, starts the animation and shows the loading
     * text.
     */
    protected void appendFooterLoadingView() {
        if (getFooterViewsCount() == 0) {
            initFootView();
        }
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
        }
        if (pull_up_anim != null) {
            startPullUpAnimation(pull_up_anim);
        }
        if (footView != null && footTv != null) {
            footTv.setText(R.string.load_inloading);
        }
    }

    /**
     * The inflated layout must contain the image and text ids looked up here; the footer spans the
     * full width and wraps its height.
     */
    private void initFootView() {
        LayoutInflater inflate = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footView = inflate.inflate(R.layout.pull_up_layout, null);
        pull_up_anim = (ImageView) footView.findViewById(R.id.pull_up_anim);
        footTv = (TextView) footView.findViewById(R.id.more_data_desc);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        footView.setLayoutParams(lp);
        this.addFooterView(footView);
    }

    /**
     * Chooses the end-of-list text; addFooterEnd sets it before posting, and it is read only when
     * the posted runnable runs.
     */
    private boolean isComment = false;

    /**
     * Runs only with more than one child attached, and does nothing beyond logging while the view
     * for position 0 is laid out with a top of zero or more.
     */
    protected void appendFooterEndView(boolean ifAni) {
        if (getChildCount() > 1) {
            View view = getLayoutManager().findViewByPosition(0);
            if (view != null && view.getTop() >= 0) {
                L.d("footer"," view 0 top:"+view.getTop());
            }else {
                if (getFooterViewsCount() == 0) {
                    initFootView();
                }
                if (footView != null) {
                    footView.setVisibility(View.VISIBLE);
                }
                if (pull_up_anim != null) {
                    stopPullUpAnimation(pull_up_anim);
                }
                if (footTv != null) {
                    if (isComment) {
                        footTv.setText(R.string.no_more_comment_in_list);
                    } else
                        footTv.setText(R.string.no_more_topic_in_list);
                }
                // After 500 ms it scrolls up by the footer's height, pulling the end message back
                // out of sight; a footer not yet laid out (height 0) is left alone.
                if (ifAni) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (footView != null && footView.getHeight() > 0)
                                smoothScrollBy(0, -footView.getHeight());
                        }
                    }, 500L);
                }
            }
        }
    }

    /**
     * Created with the field initializers, so it is bound to the looper of the thread that
     * constructs the view.
     */
    Handler handler = new Handler();

    public void addFooterLoading() {
        handler.post(footerLoading);
    }

    public void addFooterEnd(boolean ifComment) {
        isComment = ifComment;
        handler.post(footerEnd);
    }

    public void hideFooterEnd() {
        handler.post(hideFooterEnd);
    }

    public void smoothHideFooterEnd() {
        handler.post(smoothHidefooterEnd);
    }

    Runnable footerLoading = new Runnable() {
        @Override
        public void run() {
            appendFooterLoadingView();
        }
    };

    Runnable footerEnd = new Runnable() {
        @Override
        public void run() {
            appendFooterEndView(true);
        }
    };

    /**
     * Waits 500 ms before scrolling, giving the footer time to be measured so its height is
     * nonzero.
     */
    Runnable smoothHidefooterEnd = new Runnable() {
        @Override
        public void run() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (footView != null && footView.getHeight() > 0)
                        smoothScrollBy(0, -footView.getHeight());
                }
            }, 500L);
        }
    };

    /**
     * Hides the footer only once it has a measured height greater than zero.
     */
    Runnable hideFooterEnd = new Runnable() {
        @Override
        public void run() {
            if (footView != null && footView.getHeight() > 0)
                footView.setVisibility(GONE);
        }
    };

    /**
     * Replaces the image's background with the loading drawable and casts it to AnimationDrawable,
     * so that resource must be a frame animation.
     */
    public void startPullUpAnimation(ImageView loading) {
        loading.setVisibility(View.VISIBLE);
        loading.setBackgroundResource(R.drawable.loading_che);
        AnimationDrawable anim = (AnimationDrawable) loading.getBackground();
        anim.start();
    }

    /**
     * Stops the background animation only if it is currently running; a null image is ignored.
     */
    public void stopPullUpAnimation(ImageView loading) {
        if (loading != null) {
            AnimationDrawable anim = (AnimationDrawable) loading.getBackground();
            if (anim != null && anim.isRunning()) {
                anim.stop();
            }
        }
    }

    /**
     * Sums the heights of the currently attached children and compares them with the screen height
     * less 50dp, in pixels; e.g. a 1920px screen at density 3 leaves 1920 - 150 = 1770, so 1200px
     * of rows posts hideFooterEnd.
     */
    public void checkIfHideFootView(){
        int contentHeight = 0;
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                contentHeight += view.getHeight();
            }
            L.e("内容高度：" + contentHeight);
            if (mContext != null) {
                int hei = DisplayUtils.getScreenHeight(mContext);
                int hei2 = hei - ToolUtils.dip2px(mContext, 50f);
                L.e("供显示的屏幕高度：" + hei2);
                if (contentHeight - hei2 < 0) {
                    L.e("hideFooterEnd");
                    hideFooterEnd();
                }
            }
        }
    }
}
