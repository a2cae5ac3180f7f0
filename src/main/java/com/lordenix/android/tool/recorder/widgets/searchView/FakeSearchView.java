package com.lordenix.android.tool.recorder.widgets.searchView;

// SKELETON: to be written from its callers
public interface FakeSearchView {
}
