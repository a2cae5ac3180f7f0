/*
 * Review carries one comment or reply as received from the server, plus fields the device sets for
 * display: dateContent, transEmotion and reviewTitle. cluster groups a comment with its replies
 * and floor orders them, and isTopReply picks each cluster's head by floor alone. getClone copies
 * through Object.clone, which is shallow. The copy therefore shares the same mediaList object and
 * the same transEmotion with the original, so changing the list through one changes it for both.
 */
package com.lordenix.android.models;

import java.util.List;

/**
 * A comment of a post. A comment starts a cluster at floor 1; replies follow it at higher floors.
 * reviewTitle marks the title rows of the comment list; transEmotion and dateContent are worked out on
 * the device.
 */
public class Review implements Cloneable {

    private int ID;
    private int reviewId;
    private int dynamicId;
    private int parentReviewId;
    private int cluster;
    private int floor;
    private String content;
    private int memberId;
    private String memberName;
    private String headerUrl;
    private String targetMemberName;
    private long reviewDate;
    private String dateContent;
    private int alikeNumber;
    private int laudStatus;
    private List<MediaItem> mediaList;
    private boolean hasMoreReply;
    private String reviewTitle;
    /**
     * Marked transient, so serializers that honour the modifier leave this rendered text out.
     * After such a round trip it is null and must be rebuilt from content.
     */
    private transient CharSequence transEmotion;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getReviewId() {
        return reviewId;
    }

    public void setDynamicId(int dynamicId) {
        this.dynamicId = dynamicId;
    }

    public void setParentReviewId(int parentReviewId) {
        this.parentReviewId = parentReviewId;
    }

    public int getCluster() {
        return cluster;
    }

    public void setCluster(int cluster) {
        this.cluster = cluster;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public void setTargetMemberName(String targetMemberName) {
        this.targetMemberName = targetMemberName;
    }

    public long getReviewDate() {
        return reviewDate;
    }

    public void setReviewDate(long reviewDate) {
        this.reviewDate = reviewDate;
    }

    public String getDateContent() {
        return dateContent;
    }

    public void setDateContent(String dateContent) {
        this.dateContent = dateContent;
    }

    public int getAlikeNumber() {
        return alikeNumber;
    }

    public void setAlikeNumber(int alikeNumber) {
        this.alikeNumber = alikeNumber;
    }

    public int getLaudStatus() {
        return laudStatus;
    }

    public void setLaudStatus(int laudStatus) {
        this.laudStatus = laudStatus;
    }

    public List<MediaItem> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<MediaItem> mediaList) {
        this.mediaList = mediaList;
    }

    public boolean isHasMoreReply() {
        return hasMoreReply;
    }

    public void setHasMoreReply(boolean hasMoreReply) {
        this.hasMoreReply = hasMoreReply;
    }

    public String getReviewTitle() {
        return reviewTitle;
    }

    public void setReviewTitle(String reviewTitle) {
        this.reviewTitle = reviewTitle;
    }

    public CharSequence getTransEmotion() {
        return transEmotion;
    }

    public void setTransEmotion(CharSequence transEmotion) {
        this.transEmotion = transEmotion;
    }

    /**
     * The first comment of a cluster; the others are replies to it.
     */
    public boolean isTopReply() {
        // Any floor other than 1 counts as a reply. That includes 0, which a Review built without
        // setFloor still holds.
        return floor == 1;
    }

    public Review getClone() {
        // Review implements Cloneable, so clone() succeeds here. Primitive fields are copied,
        // while the String, List and CharSequence fields point at the same objects as the
        // original.
        try {
            return (Review) clone();
        } catch (CloneNotSupportedException e) {
            // Only reached if the Cloneable declaration were removed; the checked exception is
            // rethrown unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
