package com.lordenix.android.models;

/**
 * Event of the publisher: status 1 in progress (with the progress), 2 done, 3 failed.
 */
public class PublishStatusItem {

    private int status;
    private int progress;

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public PublishStatusItem(int status, int progress) {
        this.status = status;
        this.progress = progress;
    }
}
