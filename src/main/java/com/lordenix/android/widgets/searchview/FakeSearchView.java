package com.lordenix.android.widgets.searchview;

// SKELETON: to be written from its callers
public interface FakeSearchView {
}
