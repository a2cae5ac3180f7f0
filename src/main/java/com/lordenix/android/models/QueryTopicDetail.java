/*
 * Wraps the topic-detail reply: the return code, its message and the TopicDetail as result, all
 * read-only.
 */
package com.lordenix.android.models;

/**
 * Reply of /topic/getTopicInfo.
 */
public class QueryTopicDetail {

    private String retCode;
    private String retMessage;
    private TopicDetail result;

    public String getRetCode() {
        return retCode;
    }

    public String getRetMessage() {
        return retMessage;
    }

    public TopicDetail getResult() {
        return result;
    }

}
