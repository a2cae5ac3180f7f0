/*
 * Contract for views that expose their vertical scroll position, scroll to a given Y, and notify
 * registered ObservableScrollViewCallbacks listeners.
 */
package com.lordenix.android.widgets.observableScrollView;

import android.view.ViewGroup;

public interface Scrollable {

    public int getCurrentScrollY();

    /**
     * Deprecated! Instead of using this method, use {@link #addScrollViewCallbacks(ObservableScrollViewCallbacks)}
     * and {@link #removeScrollViewCallbacks(ObservableScrollViewCallbacks)}.
     */
    @Deprecated
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    public void addScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    public void removeScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    public void clearScrollViewCallbacks();

    public void scrollVerticallyTo(int y);

    /**
     * Sets the ViewGroup used for touch interception.
     */
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup);
}
