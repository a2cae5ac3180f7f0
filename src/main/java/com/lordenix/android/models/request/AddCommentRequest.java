/*
 * Holds one comment or reply until it is sent, with its text, the dynamic it belongs to and its
 * pictures. For a reply, the parent review and target member are set as well. Every field except
 * targetMemberId can be read back through a getter.
 */
package com.lordenix.android.models.request;

import com.lordenix.android.models.AddDynamicMediaEntity;

import java.util.List;

/**
 * Body of POST /add_review: a comment on a dynamic, or a reply to one of its reviews
 * (parentReviewId, targetMemberId), with its uploaded pictures.
 */
public class AddCommentRequest {

    private String content;
    private int dynamicId;
    /**
     * Reads 0 if setParentReviewId is never called, since an int field cannot be null.
     */
    private int parentReviewId;
    private int targetMemberId;
    /**
     * setMediaList stores the caller's list and getMediaList returns that same list, so edits to
     * it after setting change this request.
     */
    private List<AddDynamicMediaEntity> mediaList;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(int dynamicId) {
        this.dynamicId = dynamicId;
    }

    public int getParentReviewId() {
        return parentReviewId;
    }

    public void setParentReviewId(int parentReviewId) {
        this.parentReviewId = parentReviewId;
    }

    /**
     * Note the lower-case "id" in the setter's name; it writes targetMemberId, which has no
     * getter.
     */
    public void setTargetMemberid(int targetMemberId) {
        this.targetMemberId = targetMemberId;
    }

    public List<AddDynamicMediaEntity> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<AddDynamicMediaEntity> mediaList) {
        this.mediaList = mediaList;
    }
}
