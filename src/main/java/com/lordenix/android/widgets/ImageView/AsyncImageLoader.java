package com.lordenix.android.widgets.ImageView;

// SKELETON: to be written from its callers
public class AsyncImageLoader {
}
