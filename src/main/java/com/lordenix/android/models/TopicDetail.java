/*
 * TopicDetail carries a circle's page as returned by the server. attentionStatus alone has a
 * setter, so the caller can change the follow state in place. attentionCount is not touched by
 * that setter, so a count shown beside it must be adjusted separately.
 */
package com.lordenix.android.models;

import java.util.List;

/**
 * A circle's page: title, logo, description, member count, the member's attention state and some members.
 */
public class TopicDetail {

    private int ID;
    private String title;
    private String logoImg;
    private String memo;
    private int attentionCount;
    private int attentionStatus;
    private List<Member> memberList;

    public int getID() {
        return ID;
    }

    public String getTitle() {
        return title;
    }

    public String getLogoImg() {
        return logoImg;
    }

    public String getMemo() {
        return memo;
    }

    public int getAttentionCount() {
        return attentionCount;
    }

    public int getAttentionStatus() {
        return attentionStatus;
    }

    public void setAttentionStatus(int attentionStatus) {
        this.attentionStatus = attentionStatus;
    }

    public List<Member> getMemberList() {
        return memberList;
    }

}
