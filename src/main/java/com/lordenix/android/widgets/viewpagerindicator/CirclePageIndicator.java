/*
 * Draws one grey dot per page of a ViewPager and a yellow dot that slides between them as the
 * pager scrolls. setViewPager subscribes this view to page changes and the adapter's data changes,
 * so the page count is always read live through getPageCount. onPageScrolled keeps mCurrentPage
 * and mPageOffset up to date, and onDraw places the filled dot from them; a change in page count
 * re-measures the view.
 */
package com.lordenix.android.widgets.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager; the filled dot follows the pager while it scrolls.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private int mCurrentPage;
    private float mPageOffset;
    /**
     * Pulls mCurrentPage back inside the new page count, so the filled dot never lands past the
     * last dot: 5 pages shrinking to 3 turns page 4 into page 2, and 0 pages give 0.
     */
    private final DataSetObserver mPagesObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mCurrentPage = Math.min(mCurrentPage, Math.max(getPageCount() - 1, 0));
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three density-independent pixels, so 6 px at density 2; measuring and drawing both space
        // dots from this radius.
        mRadius = 3 * getResources().getDisplayMetrics().density;
        mPagePaint.setColor(Color.parseColor("#66999999"));
        mFillPaint.setColor(Color.parseColor("#FFFFCC00"));
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        // The old pager's listener is removed above, so only one pager moves the dots.
        mViewPager.addOnPageChangeListener(this);
        if (viewPager.getAdapter() != null) {
            // Without an adapter the count stays 0 and onDraw draws nothing until the view is
            // invalidated again.
            viewPager.getAdapter().registerDataSetObserver(mPagesObserver);
        }
        mCurrentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Dot diameters plus one diameter of gap between each pair, which equals the 4-radius
        // centre spacing used in onDraw: 3 pages at a 6 px radius give 36 + 24 + 1 = 61 px plus
        // padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + (count - 1) * mRadius * 2 + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Dots are 4 radii apart, the row centred in the view.
        float step = 4 * mRadius;
        float rowWidth = (count - 1) * step;
        // Centres of the first and last dots sit half the spare width in from the padding, so the
        // row is centred whatever size the parent gives.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, mPagePaint);
        }
        // The fractional offset puts the filled dot between two dots mid-swipe: page 1 with offset
        // 0.5 draws it 6 radii from the first centre.
        canvas.drawCircle(left + (mCurrentPage + mPageOffset) * step, cy, mRadius, mFillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left of the visible area, so a swipe back to it still gives
        // a growing offset from the lower page.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        mPageOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
