package com.lordenix.android.widgets.htmltextview;

// SKELETON: to be written from its callers
public class HtmlTextView {
}
