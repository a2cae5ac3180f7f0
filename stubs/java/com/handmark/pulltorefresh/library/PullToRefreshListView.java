package com.handmark.pulltorefresh.library;

// SKELETON: to be written from its callers
public class PullToRefreshListView {
}
