package com.yalantis.phoenix;

// SKELETON: to be written from its callers
public class PullToRefreshView {
}
