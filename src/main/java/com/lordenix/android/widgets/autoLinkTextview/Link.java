package com.lordenix.android.widgets.autoLinkTextview;

/**
 * Regular expressions for the pieces of a chat text that get their own span.
 */
public class Link {

    /**
     * A web address that starts with http://, https:// or www.
     */
    public static final String web = "(?:[Hh][Tt][Tt][Pp][Ss]?://|www\\.)[A-Za-z0-9\\-._~:/?#@!$&*+,;=%]+";

    /**
     * An emotion code such as [微笑], the form the emotion keyboard writes.
     */
    public static final String emo = "\\[\\S+?\\]";
}
