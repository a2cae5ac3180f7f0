/*
 * Holds a chat message's server data together with display state (row kind, sent flag, shown time
 * and a styled text) in plain mutable fields. Only the fields with @Column have fixed column names
 * that queries can rely on, so changing those annotation names breaks the queries.
 */
package com.lordenix.android.models;

import android.text.SpannableStringBuilder;

import com.orm.SugarRecord;
import com.orm.dsl.Column;

/**
 * One chat message, cached as a Sugar row. Queries name the columns "receiveMemberId",
 * "senderMemberId", "loginMemberId", "ifDeleted", "receiveTime" and "messageId"; a message has one row,
 * so saving it again replaces the row with the same messageId. type is the row kind of the chat list
 * (0 own text, 1 own picture, 2 other's text, 3 other's picture).
 */
public class ChatMessageItem extends SugarRecord {

    /**
     * A long, so the server's message IDs are kept without truncation; the unique constraint makes
     * this the row's real key, apart from Sugar's own id.
     */
    @Column(name = "messageId", unique = true)
    private long messageId;
    private int messageType;
    private String content;
    private int width;
    private int height;
    /**
     * Kept as a long so queries can order and compare by it directly; showTime is a separate
     * string and is not derived from it here.
     */
    @Column(name = "receiveTime")
    private long receiveTime;
    @Column(name = "senderMemberId")
    private int senderMemberId;
    @Column(name = "receiveMemberId")
    private int receiveMemberId;
    /**
     * Ties the row to the member who was logged in when it was cached, which keeps the chats of
     * different members on one device apart.
     */
    @Column(name = "loginMemberId")
    private int loginMemberId;
    /**
     * A plain int flag rather than a boolean: queries filter on the stored number, so the values
     * written here must match the ones they test.
     */
    @Column(name = "ifDeleted")
    private int ifDeleted;
    private String headerUrl;
    private String imgUri;
    private int type;
    /**
     * Int sent state; ChatSendPicSuccessModel carries the same kind of value to update it once a
     * picture upload finishes.
     */
    private int sended;
    private String showTime;
    /**
     * Transient, so Java serialization skips it; it stays null until setRegularContent is called.
     */
    private transient SpannableStringBuilder regularContent;

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public int getSenderMemberId() {
        return senderMemberId;
    }

    public void setSenderMemberId(int senderMemberId) {
        this.senderMemberId = senderMemberId;
    }

    public void setReceiveMemberId(int receiveMemberId) {
        this.receiveMemberId = receiveMemberId;
    }

    public void setLoginMemberId(int loginMemberId) {
        this.loginMemberId = loginMemberId;
    }

    public int getIfDeleted() {
        return ifDeleted;
    }

    public void setIfDeleted(int ifDeleted) {
        this.ifDeleted = ifDeleted;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public String getImgUri() {
        return imgUri;
    }

    public void setImgUri(String imgUri) {
        this.imgUri = imgUri;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSended() {
        return sended;
    }

    public void setSended(int sended) {
        this.sended = sended;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public SpannableStringBuilder getRegularContent() {
        return regularContent;
    }

    public void setRegularContent(SpannableStringBuilder regularContent) {
        this.regularContent = regularContent;
    }

}
