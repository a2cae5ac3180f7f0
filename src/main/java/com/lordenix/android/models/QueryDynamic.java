/*
 * Holds a post as the detail reply returns it and persists its scalar fields through Sugar ORM,
 * keyed on the dynamicId column. Sugar skips the four detail lists and mediaList, so a row loaded
 * back has them null. mediaList has to be written into mediaListJsonString before saving and
 * parsed back after loading. Setters cover the values that are changed after a reply, such as the
 * like count and status, and the cover, size and type of a bare instance.
 */
package com.lordenix.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Ignore;

import java.util.List;

/**
 * A post with its details (comments, hot comments, likers, circles), cached as a Sugar row by
 * "dynamicId". The lists are not stored; the media list is kept as mediaListJsonString. The image viewer
 * also uses it to describe one picture (coverUrl, size, type).
 */
public class QueryDynamic extends SugarRecord {

    /**
     * Mapped to a named column so rows can be found by post id. It has no setter, so it comes only
     * from the reply or the stored row.
     */
    @Column(name = "dynamicId")
    private int dynamicId;
    private int dynamicType;
    private int memberId;
    private String memberName;
    private String headerUrl;
    private String caption;
    private String coverUrl;
    private int width;
    private int height;
    private long createDate;
    private int accessCount;
    /**
     * Settable, unlike reviewNum and accessCount, which change only when a new reply is bound.
     */
    private int goodNum;
    private int reviewNum;
    private int laudStatus;
    private int attentionStatus;
    /**
     * Write-only here: it is set through setTopicId and stored, but never read by this class.
     */
    private int topicId;
    /**
     * Not stored, so it is null after loading from Sugar until setMediaList is called.
     */
    @Ignore
    private List<MediaItem> mediaList;
    private String mediaListJsonString;
    @Ignore
    private List<Review> reviewList;
    @Ignore
    private List<Review> hotReviewList;
    @Ignore
    private List<Liu> laudList;
    @Ignore
    private List<CircleEntity> topicList;
    /**
     * Extra column with no accessors here; it keeps its default 0 unless the field is written
     * directly.
     */
    @Column(name = "findType")
    private int findType;

    public int getDynamicId() {
        return dynamicId;
    }

    public int getDynamicType() {
        return dynamicType;
    }

    public void setDynamicType(int dynamicType) {
        this.dynamicType = dynamicType;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public String getCaption() {
        return caption;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getCreateDate() {
        return createDate;
    }

    public int getAccessCount() {
        return accessCount;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public int getReviewNum() {
        return reviewNum;
    }

    public int getLaudStatus() {
        return laudStatus;
    }

    public void setLaudStatus(int laudStatus) {
        this.laudStatus = laudStatus;
    }

    public int getAttentionStatus() {
        return attentionStatus;
    }

    public void setAttentionStatus(int attentionStatus) {
        this.attentionStatus = attentionStatus;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public List<MediaItem> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<MediaItem> mediaList) {
        this.mediaList = mediaList;
    }

    public String getMediaListJsonString() {
        return mediaListJsonString;
    }

    public void setMediaListJsonString(String mediaListJsonString) {
        this.mediaListJsonString = mediaListJsonString;
    }

    public List<Review> getReviewList() {
        return reviewList;
    }

    public void setReviewList(List<Review> reviewList) {
        this.reviewList = reviewList;
    }

    public List<Review> getHotReviewList() {
        return hotReviewList;
    }

    public List<Liu> getLaudList() {
        return laudList;
    }

    public List<CircleEntity> getTopicList() {
        return topicList;
    }

    /**
     * Decides from dynamicType alone through TopicDynamicEntity.isMixed, so changing the type with
     * setDynamicType also changes this answer.
     */
    public boolean isMixed() {
        return TopicDynamicEntity.isMixed(dynamicType);
    }
}
