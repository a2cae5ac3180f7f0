/*
 * Turns user-visible hints into callbacks: each setUserVisibleHint call records isVisible and
 * calls onVisible or onInvisible. onVisible runs the subclass's lazyLoad, so lazyLoad runs every
 * time the page becomes visible.
 */
package com.lordenix.android.activities.fragments;

import android.support.v4.app.Fragment;

import com.lordenix.android.utils.L;

/**
 * 懒加载抽象
 */

public abstract class LazyFragment extends Fragment {

    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        L.d(getClass().getSimpleName() + " isVisibleToUser = " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is read back from super, which stores the value just passed.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }

        L.d("isVisible = " + isVisible);

    }

    /**
     * 显示时调用
     */
    protected void onVisible() {
        lazyLoad();
    }

    /**
     * 隐藏时调用
     */
    protected void onInvisible() {

    }

    /**
     * 懒加载抽象
     */
    protected abstract void lazyLoad();

}
