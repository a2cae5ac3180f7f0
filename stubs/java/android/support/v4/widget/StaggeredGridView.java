/*
 * Unlike the AOSP widget, which is a ViewGroup that holds the item views itself, this is a
 * ScrollView with one inner grid, so its own child count is one and the items are that grid's
 * children.
 */
package android.support.v4.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ScrollView;

/**
 * Stand-in for AOSP's StaggeredGridView (not part of any served support library): a vertically
 * scrolling grid of a ListAdapter's views in columns of equal width; each item goes where its
 * columns end highest and may span several columns (LayoutParams.span). Items are not recycled.
 */
public class StaggeredGridView extends ScrollView {

    public interface OnScrollListener {
        void onScrollStateChanged(ViewGroup view, int scrollState);

        void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /** How many columns the item covers. */
        public int span = 1;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private final Grid grid;
    private int columnCount = 2;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        grid = new Grid(context);
        addView(grid, new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = Math.max(1, columnCount);
        grid.requestLayout();
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    private void populate() {
        grid.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            grid.addView(adapter.getView(i, null, grid));
        }
    }

    /** Places the items column by column. */
    private class Grid extends ViewGroup {
        private int[] tops = new int[0];
        private int[] lefts = new int[0];

        Grid(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int columnWidth = (width - getPaddingLeft() - getPaddingRight()) / columnCount;
            int[] bottoms = new int[columnCount];
            int n = getChildCount();
            tops = new int[n];
            lefts = new int[n];
            for (int i = 0; i < n; i++) {
                View child = getChildAt(i);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                int span = lp instanceof StaggeredGridView.LayoutParams
                        ? Math.min(Math.max(1, ((StaggeredGridView.LayoutParams) lp).span), columnCount) : 1;
                int heightSpec = lp != null && lp.height >= 0
                        ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                child.measure(MeasureSpec.makeMeasureSpec(columnWidth * span, MeasureSpec.EXACTLY), heightSpec);
                int bestColumn = 0;
                int bestTop = Integer.MAX_VALUE;
                for (int c = 0; c + span <= columnCount; c++) {
                    int top = 0;
                    for (int k = c; k < c + span; k++) {
                        top = Math.max(top, bottoms[k]);
                    }
                    if (top < bestTop) {
                        bestTop = top;
                        bestColumn = c;
                    }
                }
                tops[i] = bestTop;
                lefts[i] = getPaddingLeft() + bestColumn * columnWidth;
                for (int k = bestColumn; k < bestColumn + span; k++) {
                    bottoms[k] = bestTop + child.getMeasuredHeight();
                }
            }
            int height = 0;
            for (int bottom : bottoms) {
                height = Math.max(height, bottom);
            }
            setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount() && i < tops.length; i++) {
                View child = getChildAt(i);
                int top = getPaddingTop() + tops[i];
                child.layout(lefts[i], top, lefts[i] + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }
}
