package com.handmark.pulltorefresh.library;

// SKELETON: to be written from its callers
public class PullToRefreshBase {
    public static class OnRefreshListener2 {}
}
