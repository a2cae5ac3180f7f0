/*
 * Holds one vote as a Sugar ORM row: its text, author, creation time and circle are stored as
 * columns, but its options and support counts live only in memory. Because option and supportList
 * carry @Ignore, a UserVote read back from the database has both null until setOption and
 * setSupportList fill them again.
 */
package com.lordenix.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Ignore;

import java.util.List;

/**
 * A hot vote of the find tab, cached as Sugar rows with userVoteType 1; its ID is the column "themeId".
 */
public class UserVote extends SugarRecord {

    /**
     * The vote's server id, stored in column themeId; it is a separate field from the Long row key
     * SugarRecord keeps, so getID and Sugar's getId return different values.
     */
    @Column(name = "themeId")
    private int ID;
    private int topicId;
    private String content;
    private long createTime;
    private int memberId;
    private String memberName;
    private String headerUrl;
    /**
     * Not persisted, so a loaded row returns null here until setOption is called.
     */
    @Ignore
    private List<Option> option;
    /**
     * Also not persisted; the setter stores the caller's array itself, so later changes to that
     * array show through getSupportList.
     */
    @Ignore
    private int[] supportList;
    private int allNum_pri;
    /**
     * The column name is given explicitly, so queries on this field must use userVoteType as
     * written.
     */
    @Column(name = "userVoteType")
    private int userVoteType;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getTopicId() {
        return topicId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public List<Option> getOption() {
        return option;
    }

    public void setOption(List<Option> option) {
        this.option = option;
    }

    public int[] getSupportList() {
        return supportList;
    }

    public void setSupportList(int[] supportList) {
        this.supportList = supportList;
    }

    public int getAllNum_pri() {
        return allNum_pri;
    }

    public void setAllNum_pri(int allNum_pri) {
        this.allNum_pri = allNum_pri;
    }

    public void setUserVoteType(int userVoteType) {
        this.userVoteType = userVoteType;
    }

}
