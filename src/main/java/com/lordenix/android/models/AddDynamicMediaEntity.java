/*
 * Carries one media item's address, kind, pixel size and crop values as plain mutable fields, and
 * orders items by the duration field alone, so sorting a list lines the items up by ascending
 * duration.
 */
package com.lordenix.android.models;

/**
 * An uploaded media file of a new post, comment or vote. For pictures duration holds the picture's
 * position, so sorting restores the order the member chose.
 */
public class AddDynamicMediaEntity implements Comparable<AddDynamicMediaEntity> {

    private String url;
    private int type;
    private int width;
    private int height;
    /**
     * Any int is accepted, negatives and repeats included, and it is the only field compareTo
     * reads.
     */
    private int duration;
    private int startX;
    private int startY;
    private int cropWidth;
    private int cropHeight;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getStartX() {
        return startX;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    /**
     * Compares with branches rather than subtraction, so far-apart values such as
     * Integer.MIN_VALUE and 1 still give -1 instead of an overflowed sign. For example, durations
     * 2 and 5 give -1 and 5 and 5 give 0, and Collections.sort, being stable, keeps equal items in
     * their list order.
     */
    @Override
    public int compareTo(AddDynamicMediaEntity another) {
        return duration < another.duration ? -1 : (duration == another.duration ? 0 : 1);
    }
}
