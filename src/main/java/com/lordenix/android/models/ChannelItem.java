package com.lordenix.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Column;

/**
 * A circle tab of the home screen, kept per login member as a Sugar row. Rows are read in
 * "orderId asc" order and filtered by "loginMemberId" and "topicId", so those columns keep their names.
 */
public class ChannelItem extends SugarRecord {

    private String title;
    @Column(name = "topicId")
    private int topicId;
    @Column(name = "orderId")
    private int orderId;
    private int type;
    @Column(name = "loginMemberId")
    private int loginMemberId;
    private int selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLoginMemberId(int loginMemberId) {
        this.loginMemberId = loginMemberId;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

}
