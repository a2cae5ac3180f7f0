package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for the Umeng social SDK's share image (not the library): the image's URL. */
public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public String toUrl() {
        return url;
    }
}
