package com.lordenix.android.models;

/**
 * Event posted when a chat picture has been uploaded and sent: the upload key (the message content),
 * the server's message ID and time, and the sent state.
 */
public class ChatSendPicSuccessModel {

    private String key;
    private long messageId;
    private long lastTime;
    private int sended;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public int getSended() {
        return sended;
    }

    public void setSended(int sended) {
        this.sended = sended;
    }

}
