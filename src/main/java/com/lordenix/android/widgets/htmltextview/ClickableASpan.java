package com.lordenix.android.widgets.htmltextview;

import android.text.style.ClickableSpan;

/**
 * Span for a link of the HTML text, carrying the link's address and title. newInstance gives each
 * link its own span.
 */
public abstract class ClickableASpan extends ClickableSpan {

    protected String url;
    protected String title;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public abstract ClickableASpan newInstance();
}
