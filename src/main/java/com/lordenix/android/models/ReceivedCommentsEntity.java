/*
 * Holds one received comment as a Sugar ORM row. The server fields are read through getters. The
 * caller sets the lookup keys myMemberId and dynamicId before saving. Because mediaList is skipped
 * by Sugar, only mediaListJsonString is stored. The caller must write that string before saving
 * and rebuild the list from it after loading.
 */
package com.lordenix.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Ignore;

import java.util.List;

/**
 * A comment received on one of the member's posts, cached as Sugar rows by "myMemberId" and
 * "dynamicId"; its ID is the column "reviewId" and the media list is stored as mediaListJsonString.
 */
public class ReceivedCommentsEntity extends SugarRecord {

    /**
     * Stored in column "reviewId". This keeps the server's comment ID apart from the row id that
     * SugarRecord manages itself.
     */
    @Column(name = "reviewId")
    private int ID;
    private int memberId;
    private String memberName;
    private String headerUrl;
    private String content;
    private String targetMemberName;
    private long createDate;
    /**
     * Sugar skips this field, so a row loaded from the database has a null list until setMediaList
     * fills it from mediaListJsonString.
     */
    @Ignore
    private List<MediaItem> mediaList;
    private String mediaListJsonString;
    @Column(name = "myMemberId")
    private int myMemberId;
    @Column(name = "dynamicId")
    private int dynamicId;

    public int getID() {
        return ID;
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

    public String getContent() {
        return content;
    }

    public String getTargetMemberName() {
        return targetMemberName;
    }

    public long getCreateDate() {
        return createDate;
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

    public void setDynamicId(int dynamicId) {
        this.dynamicId = dynamicId;
    }

}
