/*
 * Holds one new post until it is sent: its caption, type, media, circle and author, each filled
 * through a setter. All fields except memberId can be read back.
 */
package com.lordenix.android.models.request;

import com.lordenix.android.models.AddDynamicMediaEntity;

import java.util.List;

/**
 * Body of POST /addDynamic.htm: a new post in one circle, with its uploaded media.
 */
public class AddDynamicRequest {

    private String caption;
    private int dynamicType;
    /**
     * The setter keeps the caller's list rather than a copy, so adding media to that list later
     * also changes this request.
     */
    private List<AddDynamicMediaEntity> mediaList;
    /**
     * A single int despite the plural name, so one post names exactly one circle.
     */
    private int topicIds;
    /**
     * Has a setter but no getter here.
     */
    private int memberId;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getDynamicType() {
        return dynamicType;
    }

    public void setDynamicType(int dynamicType) {
        this.dynamicType = dynamicType;
    }

    public List<AddDynamicMediaEntity> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<AddDynamicMediaEntity> mediaList) {
        this.mediaList = mediaList;
    }

    public int getTopicIds() {
        return topicIds;
    }

    public void setTopicIds(int topicIds) {
        this.topicIds = topicIds;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }
}
