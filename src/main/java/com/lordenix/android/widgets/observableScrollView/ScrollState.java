/*
 * Scroll direction reported on touch release: stopped, up or down.
 */
package com.lordenix.android.widgets.observableScrollView;

/**
 * Scroll state
 */
public enum ScrollState {
    STOP, UP, DOWN
}
