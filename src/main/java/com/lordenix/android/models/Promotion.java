/*
 * Stores one promotion's display and share data from the reply and persists them through Sugar
 * ORM. Two fields are changed on the device: active, which setActive can only switch on, and
 * restCount. Because it is also Serializable, the whole object, including those device-side flags,
 * can be passed along as one value.
 */
package com.lordenix.android.models;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * A promotion (an activity page), cached as Sugar rows. active records that the member has opened it.
 */
public class Promotion extends SugarRecord implements Serializable {

    private int activityId;
    private String title;
    private String url;
    private String imageUrl;
    private String shareTitle;
    private String shareSummary;
    private String shareUrl;
    private String shareThumbnailUrl;
    private boolean forceRedPoint;
    /**
     * No method clears this flag, so once it is true it stays true for this object and for any row
     * saved from it.
     */
    private boolean active;
    /**
     * Write-only here: it is set and stored but has no getter.
     */
    private int restCount;

    public int getActivityId() {
        return activityId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareSummary() {
        return shareSummary;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareThumbnailUrl() {
        return shareThumbnailUrl;
    }

    public boolean isForceRedPoint() {
        return forceRedPoint;
    }

    public boolean isActive() {
        return active;
    }

    public void setRestCount(int restCount) {
        this.restCount = restCount;
    }

    public void setActive() {
        this.active = true;
    }
}
