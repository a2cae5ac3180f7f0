package com.lordenix.android.widgets.PhotoDraweeView;

// SKELETON: to be written from its callers
public class PhotoDraweeView {
}
