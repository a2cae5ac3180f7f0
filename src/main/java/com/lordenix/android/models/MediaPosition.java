package com.lordenix.android.models;

/**
 * Event posted when full-screen video playback ends: the action and the playback position.
 */
public class MediaPosition {

    private String action;
    private int position;

    public void setAction(String action) {
        this.action = action;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
