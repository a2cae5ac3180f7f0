/*
 * Holds one recorded video's path, length and size, filled in by AlbumHelper and read by
 * RecorderAdapter.
 */
package com.lordenix.android.tool.recorder.models;

/**
 * One recorded video file.
 */
public class MediaItem {

    /**
     * Holds the absolute path of the .mp4 file, from which RecorderAdapter takes both the
     * thumbnail and the shown name.
     */
    private String imagePath;
    private long duration;
    private long size;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * In milliseconds.
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * In bytes.
     */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
