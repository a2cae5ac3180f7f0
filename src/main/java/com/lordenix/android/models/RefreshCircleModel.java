package com.lordenix.android.models;

/**
 * Event posted when the current home circle must reload.
 */
public class RefreshCircleModel {

    private int topicId;

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

}
