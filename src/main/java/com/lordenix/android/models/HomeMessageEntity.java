package com.lordenix.android.models;

import java.util.List;

/**
 * Reply of /chat_list.htm for the message list: the latest message of each conversation.
 */
public class HomeMessageEntity {

    private String retCode;
    private List<HomeMessageItem> result;

    public String getRetCode() {
        return retCode;
    }

    public List<HomeMessageItem> getResult() {
        return result;
    }

}
