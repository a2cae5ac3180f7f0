package com.lordenix.android.models;

import java.util.List;

/**
 * The find tab's content: hot votes, hot circles and tools.
 */
public class Find {

    private List<UserVote> userVote;
    private List<CircleEntity> topic;
    private List<Tool> widget;

    public List<UserVote> getUserVote() {
        return userVote;
    }

    public List<CircleEntity> getTopic() {
        return topic;
    }

    public List<Tool> getWidget() {
        return widget;
    }

}
