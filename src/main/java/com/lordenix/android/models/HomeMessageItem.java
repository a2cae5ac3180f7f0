/*
 * Holds a conversation's latest message, both members' names and header URLs, the unread count,
 * and the member's pin, delete, screen and report flags. Most fields are read-only; setters exist
 * for receive time, unread count, conversation and login member, top time, shown time, and the
 * ifTop, ifDeleted and ifScreened flags.
 */
package com.lordenix.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Column;

/**
 * The latest message of one conversation in the message list, cached as a Sugar row. Queries name the
 * columns "conversationId", "receiveTime", "ifTop", "ifDeleted" and "loginMemberId". A conversation has
 * one row: saving it again replaces the row with the same conversationId.
 */
public class HomeMessageItem extends SugarRecord {

    /**
     * Fields with no setter can only be filled by reflection, from a parsed reply or a loaded row,
     * so code outside the class cannot change them.
     */
    private long messageId;
    private String messageContent;
    private String content;
    private int messageType;
    private int messageStatus;
    private long readerTime;
    /**
     * A long column named for the queries; setReceiveTime changes it without touching messageId or
     * the content fields, which have no setters.
     */
    @Column(name = "receiveTime")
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
     * The only unique column here, so it is the row's real key apart from Sugar's own id;
     * HomeDealMessageItem's column of the same name has no such constraint.
     */
    @Column(name = "conversationId", unique = true)
    private String conversationId;
    @Column(name = "loginMemberId")
    private int loginMemberId;
    private long topTime;
    /**
     * A preformatted string set from outside; nothing here derives it from receiveTime, so it can
     * go stale when receiveTime changes.
     */
    private String showTime;
    @Column(name = "ifTop")
    private int ifTop;
    @Column(name = "ifDeleted")
    private int ifDeleted;
    private int ifScreened;
    private int ifReported;

    public long getMessageId() {
        return messageId;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public String getContent() {
        return content;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public long getReaderTime() {
        return readerTime;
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

    public int getReceiveMemberId() {
        return receiveMemberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public String getReceiveMemberName() {
        return receiveMemberName;
    }

    public String getReceiveHeaderUrl() {
        return receiveHeaderUrl;
    }

    /**
     * Any int is stored; nothing keeps it non-negative or ties it to the messages.
     */
    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    public int getType() {
        return type;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public int getLoginMemberId() {
        return loginMemberId;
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

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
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

    public int getIfReported() {
        return ifReported;
    }

}
