/*
 * ShareModel gathers what a share sends in five public fields. Callers can read them directly.
 * Four fields have setters, while shareUrlImage can only be written through the field itself.
 */
package com.lordenix.android.models;

/**
 * What a share sends: title, text, thumbnail, image and link.
 */
public class ShareModel {

    public String shareTitle;
    public String shareContent;
    public String shareThumb;
    public String shareUrlImage;
    public String sharedUrl;

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareThumb(String shareThumb) {
        this.shareThumb = shareThumb;
    }

    public void setSharedUrl(String sharedUrl) {
        this.sharedUrl = sharedUrl;
    }

}
