package com.lordenix.android.models.request;

/**
 * Body of POST /chat: one private message. For a picture the message is its uploaded key and
 * width and height are its size.
 */
public class ChatSendRequest {

    private int messageType;
    private String message;
    private int width;
    private int height;
    private int memberId;
    private int targetMemberId;

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setTargetMemberId(int targetMemberId) {
        this.targetMemberId = targetMemberId;
    }
}
