package com.lordenix.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Column;

/**
 * How often the current member opened the received comments of one dynamic, kept as a Sugar row
 * per member ("myMemberId") and dynamic ("dynamicId").
 */
public class CommentListReminderEntity extends SugarRecord {

    @Column(name = "myMemberId")
    private int myMemberId;
    @Column(name = "dynamicId")
    private int dynamicId;
    private int clickCount;

    public void setMyMemberId(int myMemberId) {
        this.myMemberId = myMemberId;
    }

    public int getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(int dynamicId) {
        this.dynamicId = dynamicId;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

}
