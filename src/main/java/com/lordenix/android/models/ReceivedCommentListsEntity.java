package com.lordenix.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Column;

/**
 * A post of the member that received comments, with their count, cached as Sugar rows by
 * "myMemberId". clickCount is how many of them the member has seen.
 */
public class ReceivedCommentListsEntity extends SugarRecord {

    private int dynamicId;
    private int dynamicType;
    private String dynamicMemberName;
    private String caption;
    private String summary;
    private String coverUrl;
    private int reviewCount;
    private long createDate;
    private int clickCount;
    @Column(name = "myMemberId")
    private int myMemberId;

    public int getDynamicId() {
        return dynamicId;
    }

    public int getDynamicType() {
        return dynamicType;
    }

    public String getDynamicMemberName() {
        return dynamicMemberName;
    }

    public String getCaption() {
        return caption;
    }

    public String getSummary() {
        return summary;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public long getCreateDate() {
        return createDate;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public void setMyMemberId(int myMemberId) {
        this.myMemberId = myMemberId;
    }

}
