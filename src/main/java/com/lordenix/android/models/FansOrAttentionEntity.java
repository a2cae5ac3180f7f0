package com.lordenix.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Column;

/**
 * A fan or a followed member of a user, cached as Sugar rows by "queryMemberId" and type. The member's
 * ID is stored in the column "memberId".
 */
public class FansOrAttentionEntity extends SugarRecord {

    @Column(name = "memberId")
    private int ID;
    private String name;
    private String headerUrl;
    private String firstLetter;
    private int attentionStatus;
    @Column(name = "queryMemberId")
    private int queryMemberId;
    private int type;

    public int getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public int getAttentionStatus() {
        return attentionStatus;
    }

    public void setAttentionStatus(int attentionStatus) {
        this.attentionStatus = attentionStatus;
    }

    public void setQueryMemberId(int queryMemberId) {
        this.queryMemberId = queryMemberId;
    }

    public void setType(int type) {
        this.type = type;
    }

}
