package com.lordenix.android.tool.zhuangbility.adapters;

// SKELETON: to be written from its callers
public interface CategorySelectRecyclerViewAdapter {
}
