/*
 * Parses HTML with the platform parser and a tag handler that turns each custom link tag into a
 * clickable span, then trims trailing whitespace and enables taps on links. Set the urls, titles
 * and span prototype before setHtml, because the handler reads them during parsing; changing them
 * later leaves text already shown untouched. Link numbering restarts with each setHtml, since each
 * call builds a new handler.
 */
package com.lordenix.android.widgets.htmltextview;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import org.xml.sax.XMLReader;

import java.util.List;

/**
 * TextView for HTML text whose links were renamed to &lt;hhh&gt; tags. The n-th such tag becomes a
 * span made by the given ClickableASpan, holding the n-th entry of the urls and titles lists.
 */
public class HtmlTextView extends TextView {

    private static final String LINK_TAG = "hhh";

    private List<String> urls;
    private List<String> titles;
    private ClickableASpan clickableASpan;

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public void setClickableASpan(ClickableASpan clickableASpan) {
        this.clickableASpan = clickableASpan;
    }

    @SuppressWarnings("deprecation")
    public void setHtml(String html) {
        // Null clears the view instead of being parsed.
        if (html == null) {
            setText("");
            return;
        }
        // The platform parser calls the handler for every tag it does not know, in document order,
        // while the output is being built.
        Spanned spanned = Html.fromHtml(html, null, new LinkTagHandler());
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        // Block tags leave line breaks at the end that would show as empty lines.
        int end = text.length();
        // For example, "abc\n\n" moves end from 5 to 3 and deletes both breaks; text that is all
        // whitespace ends up empty.
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        text.delete(end, text.length());
        setText(text);
        // Without this movement method, taps never reach the ClickableSpan.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private class LinkTagHandler implements Html.TagHandler {

        /**
         * Counts closing link tags so that the n-th link reads entry n of the lists.
         */
        private int linkIndex = 0;

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (!LINK_TAG.equalsIgnoreCase(tag)) {
                return;
            }
            if (opening) {
                // The handler itself serves as a zero-width mark at the point where link text
                // begins; the mark-mark flag keeps it at that offset while the link text is
                // appended after it.
                output.setSpan(this, output.length(), output.length(), Spannable.SPAN_MARK_MARK);
                return;
            }
            int start = output.getSpanStart(this);
            output.removeSpan(this);
            // The index advances even when no span is made, so later links stay aligned with their
            // list entries.
            int index = linkIndex++;
            // start is negative for a closing tag with no opening mark.
            if (start < 0 || clickableASpan == null) {
                return;
            }
            ClickableASpan span = clickableASpan.newInstance();
            // A missing list or a list too short leaves the url or title unset on the span.
            if (urls != null && index < urls.size()) {
                span.setUrl(urls.get(index));
            }
            if (titles != null && index < titles.size()) {
                span.setTitle(titles.get(index));
            }
            // Exclusive on both ends, so text appended after the link does not join it.
            output.setSpan(span, start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
