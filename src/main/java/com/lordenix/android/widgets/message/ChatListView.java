package com.lordenix.android.widgets.message;

// SKELETON: to be written from its callers
public interface ChatListView {
}
