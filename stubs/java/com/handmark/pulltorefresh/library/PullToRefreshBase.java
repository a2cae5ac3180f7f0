/*
 * Unlike the library, nothing here reads a pull mode, so both directions are always enabled, where
 * the library pulls only from the start unless its mode is set otherwise; the labels are plain
 * text views that appear, with no layout scrolled along by the pull.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshBase (not the library, which no registry
 * serves): a vertical layout of a label, the refreshable view and a second label. Dragging the
 * refreshable view down at its top (or up at its bottom) past the trigger distance and letting go
 * calls onPullDownToRefresh (or onPullUpToRefresh); so does setRefreshing() for the top. The label
 * shows until onRefreshComplete(). Views given in XML go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private static final int NONE = 0, START = 1, END = 2;

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The labels shown while pulling and refreshing. */
    public class LoadingLayoutProxy {
        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedLabel = label;
        }

        public void setReleaseLabel(CharSequence label) {
            releaseLabel = label;
        }
    }

    private final T refreshableView;
    private final TextView headerLabel;
    private final TextView footerLabel;
    private final int touchSlop;
    private final int triggerDistance;
    private final LoadingLayoutProxy loadingLayoutProxy = new LoadingLayoutProxy();
    private OnRefreshListener2<T> onRefreshListener;
    private CharSequence lastUpdatedLabel;
    private CharSequence releaseLabel = "松开刷新";
    private float initialY;
    private int dragging = NONE;
    private int refreshing = NONE;
    private boolean built;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
        headerLabel = label(context);
        footerLabel = label(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(headerLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footerLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        built = true;
    }

    private static TextView label(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setVisibility(GONE);
        return label;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its very top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view shows its very end, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (built) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy() {
        return loadingLayoutProxy;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener = listener;
    }

    /** Shows the top label as refreshing and calls onPullDownToRefresh. */
    public final void setRefreshing() {
        if (refreshing == NONE) {
            startRefresh(START);
        }
    }

    public final void onRefreshComplete() {
        refreshing = NONE;
        headerLabel.setVisibility(GONE);
        footerLabel.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            initialY = ev.getY();
            dragging = NONE;
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return startDragging(ev.getY());
        }
        return dragging != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                dragging = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != NONE || startDragging(ev.getY())) {
                    // Halving the drag matches the library's friction of two, but the trigger here
                    // is a fixed 64 dp, where the library uses the size of its loading layout.
                    float distance = Math.abs(ev.getY() - initialY) / 2;
                    TextView label = dragging == START ? headerLabel : footerLabel;
                    label.setText(distance >= triggerDistance ? releaseLabel
                            : withLastUpdated(dragging == START ? "下拉刷新" : "上拉加载更多"));
                    label.setVisibility(VISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != NONE) {
                    int direction = dragging;
                    dragging = NONE;
                    if (Math.abs(ev.getY() - initialY) / 2 >= triggerDistance) {
                        startRefresh(direction);
                    } else {
                        onRefreshComplete();
                    }
                }
                return true;
            default:
                return dragging != NONE;
        }
    }

    private boolean startDragging(float y) {
        if (dragging == NONE && refreshing == NONE && Math.abs(y - initialY) > touchSlop) {
            if (y > initialY && isReadyForPullStart()) {
                dragging = START;
            } else if (y < initialY && isReadyForPullEnd()) {
                dragging = END;
            }
        }
        return dragging != NONE;
    }

    private CharSequence withLastUpdated(String text) {
        return lastUpdatedLabel == null ? text : text + "\n" + lastUpdatedLabel;
    }

    private void startRefresh(int direction) {
        refreshing = direction;
        TextView label = direction == START ? headerLabel : footerLabel;
        label.setText(withLastUpdated("正在加载…"));
        label.setVisibility(VISIBLE);
        if (onRefreshListener != null) {
            if (direction == START) {
                onRefreshListener.onPullDownToRefresh(this);
            } else {
                onRefreshListener.onPullUpToRefresh(this);
            }
        }
    }
}
