package com.lordenix.android.widgets.recyclerview;

// SKELETON: to be written from its callers
public class PullZoomRecyclerView {
}
