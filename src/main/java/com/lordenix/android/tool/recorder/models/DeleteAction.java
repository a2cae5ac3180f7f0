package com.lordenix.android.tool.recorder.models;

/**
 * Posted on EventBus when a recording is checked or unchecked for deletion in the viewer.
 */
public class DeleteAction {

    private String mediaPath;
    private boolean isChecked;

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
