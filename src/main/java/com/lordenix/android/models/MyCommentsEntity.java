/*
 * Models one comment the member wrote, together with a summary of the post it was made on, and
 * persists it as a Sugar row. The media list is not a column. The caller must serialize mediaList
 * into mediaListJsonString before saving and parse the string back into mediaList after loading.
 * The class keeps no link between the two.
 */
package com.lordenix.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Ignore;

import java.util.List;

/**
 * A comment the member wrote, with the post it belongs to, cached as Sugar rows by "myMemberId"; the
 * comment's ID is the column "reviewId" and the media list is stored as mediaListJsonString.
 */
public class MyCommentsEntity extends SugarRecord {

    /**
     * Mapped to reviewId, which keeps the comment's own ID apart from the row id that Sugar
     * manages.
     */
    @Column(name = "reviewId")
    private int ID;
    private String content;
    private String targetMemberName;
    private int goodNum;
    private long createDate;
    private int dynamicId;
    private int dynamicType;
    private String dynamicMemberName;
    private String caption;
    private String summary;
    /**
     * Not stored, so a row loaded back from Sugar has it null until setMediaList is called.
     */
    @Ignore
    private List<MediaItem> mediaList;
    private String mediaListJsonString;
    /**
     * Has no getter and is not filled from the reply data here. It must be set with setMyMemberId
     * before saving, or the row is stored with 0.
     */
    @Column(name = "myMemberId")
    private int myMemberId;

    public int getID() {
        return ID;
    }

    public String getContent() {
        return content;
    }

    public String getTargetMemberName() {
        return targetMemberName;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public long getCreateDate() {
        return createDate;
    }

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

    public void setMyMemberId(int myMemberId) {
        this.myMemberId = myMemberId;
    }

}
