package com.lordenix.android.models;

/**
 * Result of /addDynamic.htm: the new post's ID. The publisher adds the circle and the post built on
 * the device, and posts it so the feeds show it at once.
 */
public class AddDynamicResEntity {

    private int dynamicId;
    private int topicId;
    public TopicDynamicEntity dynamicEntity;

    public int getDynamicId() {
        return dynamicId;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

}
