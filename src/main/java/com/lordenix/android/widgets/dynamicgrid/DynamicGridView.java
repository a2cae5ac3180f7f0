package com.lordenix.android.widgets.dynamicgrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.lordenix.android.adapters.DynamicGridAdapter;

import java.util.List;

/**
 * GridView whose items can be rearranged by dragging. In edit mode the item being dragged
 * follows the finger as a floating copy; over another item it takes that item's place in the
 * adapter's list at once. The first getLimit() items stay where they are. Lifting the finger in
 * edit mode is reported as a drop.
 */
public class DynamicGridView extends GridView {

    private int mLimit;
    private boolean mEditMode;
    private int mMobilePosition = INVALID_POSITION;
    private BitmapDrawable mHoverCell;
    private final Rect mHoverBounds = new Rect();
    private float mLastX;
    private float mLastY;
    private OnDropListener mDropListener;
    private OnDragListener mDragListener;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The first limit items can neither be dragged nor be displaced.
     */
    public void setLimit(int limit) {
        mLimit = limit;
    }

    public int getLimit() {
        return mLimit;
    }

    public void setOnDropListener(OnDropListener listener) {
        mDropListener = listener;
    }

    public void setOnDragListener(OnDragListener listener) {
        mDragListener = listener;
    }

    /**
     * Enters edit mode and lifts the item at position, which then follows the finger that is down.
     */
    public void startEditMode(int position) {
        mEditMode = true;
        if (position >= mLimit) {
            startDrag(position);
        }
    }

    public void stopEditMode() {
        mEditMode = false;
        endDrag();
    }

    private void startDrag(int position) {
        View view = getChildAt(position - getFirstVisiblePosition());
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        mHoverCell = new BitmapDrawable(getResources(), bitmap);
        mHoverBounds.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        mHoverCell.setBounds(mHoverBounds);
        mMobilePosition = position;
        view.setVisibility(INVISIBLE);
        if (mDragListener != null) {
            mDragListener.onDragStarted(position);
        }
        invalidate();
    }

    private void endDrag() {
        mHoverCell = null;
        mMobilePosition = INVALID_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
        invalidate();
    }

    /**
     * Moves the dragged item to newPosition in the adapter's list.
     */
    @SuppressWarnings("unchecked")
    private void moveMobileItem(int newPosition) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof DynamicGridAdapter)) {
            return;
        }
        DynamicGridAdapter gridAdapter = (DynamicGridAdapter) adapter;
        List items = gridAdapter.getItems();
        int oldPosition = mMobilePosition;
        items.add(newPosition, items.remove(oldPosition));
        mMobilePosition = newPosition;
        gridAdapter.notifyDataSetChanged();
        if (mDragListener != null) {
            mDragListener.onDragPositionsChanged(oldPosition, newPosition);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();
                if (mHoverCell != null) {
                    int dx = (int) (x - mLastX);
                    int dy = (int) (y - mLastY);
                    mHoverBounds.offset(dx, dy);
                    mHoverCell.setBounds(mHoverBounds);
                    mLastX += dx;
                    mLastY += dy;
                    int target = pointToPosition((int) x, (int) y);
                    if (target != INVALID_POSITION && target != mMobilePosition && target >= mLimit) {
                        moveMobileItem(target);
                    }
                    invalidate();
                    return true;
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                if (mEditMode && mDropListener != null) {
                    mDropListener.onActionDrop();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (mHoverCell != null) {
            // After a move the item views are rebound: the one now at the dragged item's place
            // stays hidden under the floating copy.
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(getFirstVisiblePosition() + i == mMobilePosition ? INVISIBLE : VISIBLE);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHoverCell != null) {
            mHoverCell.draw(canvas);
        }
    }

    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }
}
