package com.lordenix.android.models;

import java.util.List;

/**
 * Reply of /recommendTopicList.htm: the recommended circles. The code is read as a number.
 */
public class CircleListEntity {

    private int retCode;
    private String retMessage;
    private List<CircleEntity> topicList;

    public int getRetCode() {
        return retCode;
    }

    public String getRetMessage() {
        return retMessage;
    }

    public List<CircleEntity> getTopicList() {
        return topicList;
    }

}
