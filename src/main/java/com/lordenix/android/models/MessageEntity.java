/*
 * Wraps the chat-list reply: a return code and the conversation's messages, both read-only once
 * bound.
 */
package com.lordenix.android.models;

import java.util.ArrayList;

/**
 * Reply of /chat_list.htm for one conversation.
 */
public class MessageEntity {

    private String retCode;
    private ArrayList<ChatMessageItem> result;

    public String getRetCode() {
        return retCode;
    }

    public ArrayList<ChatMessageItem> getResult() {
        return result;
    }

}
