package com.umeng.socialize.media;

/** Stand-in for the Umeng social SDK's share video (not the library): the video's URL. */
public class UMVideo {
    private final String url;
    private String title;
    private String thumb;

    public UMVideo(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String toUrl() {
        return url;
    }
}
