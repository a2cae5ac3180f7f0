/*
 * Repeats HomeMessageItem's fields, without showTime, mostly through setters only. Only
 * conversationId and loginMemberId have named columns, so those two are the keys lookups can use.
 */
package com.lordenix.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Column;

/**
 * What the member did to a conversation (pin, delete, screen), kept as a Sugar row by "conversationId"
 * and "loginMemberId" so it survives reloads of the message list.
 */
public class HomeDealMessageItem extends SugarRecord {

    /**
     * Most fields here have a setter but no getter; Sugar reads fields directly, so they are still
     * written to the row even though nothing in this class returns them.
     */
    private long messageId;
    private String messageContent;
    private String content;
    private int messageType;
    private int messageStatus;
    private long readerTime;
    /**
     * receiveTime is one of the few fields with a getter, and it is a long that can be read back
     * from a saved row.
     */
    private long receiveTime;
    private int senderMemberId;
    private int receiveMemberId;
    private String memberName;
    private String headerUrl;
    private String receiveMemberName;
    private String receiveHeaderUrl;
    private int unreadMsgCount;
    private int type;
    /**
     * Unlike HomeMessageItem, this column has no unique constraint, so saving a new object for a
     * conversation adds a second row instead of replacing the first. To change a decision, load
     * the existing row and save that.
     */
    @Column(name = "conversationId")
    private String conversationId;
    @Column(name = "loginMemberId")
    private int loginMemberId;
    /**
     * topTime and ifTop are separate fields; nothing here keeps them in step, so setting one
     * leaves the other as it was.
     */
    private long topTime;
    private int ifTop;
    /**
     * The if-fields are plain int flags rather than booleans, and ifReported has only a setter.
     */
    private int ifDeleted;
    private int ifScreened;
    private int ifReported;

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public void setReaderTime(long readerTime) {
        this.readerTime = readerTime;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public void setSenderMemberId(int senderMemberId) {
        this.senderMemberId = senderMemberId;
    }

    public void setReceiveMemberId(int receiveMemberId) {
        this.receiveMemberId = receiveMemberId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public void setReceiveMemberName(String receiveMemberName) {
        this.receiveMemberName = receiveMemberName;
    }

    public void setReceiveHeaderUrl(String receiveHeaderUrl) {
        this.receiveHeaderUrl = receiveHeaderUrl;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setLoginMemberId(int loginMemberId) {
        this.loginMemberId = loginMemberId;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public int getIfTop() {
        return ifTop;
    }

    public void setIfTop(int ifTop) {
        this.ifTop = ifTop;
    }

    public int getIfDeleted() {
        return ifDeleted;
    }

    public void setIfDeleted(int ifDeleted) {
        this.ifDeleted = ifDeleted;
    }

    public int getIfScreened() {
        return ifScreened;
    }

    public void setIfScreened(int ifScreened) {
        this.ifScreened = ifScreened;
    }

    public void setIfReported(int ifReported) {
        this.ifReported = ifReported;
    }

}
