/*
 * Describes one picked picture or video with its file paths, size, duration, audio size and chosen
 * filter, and tracks its selection state. Selection can be changed through the public fields or
 * through their setters, which write the same fields. getClone returns a field-by-field copy that
 * shares no mutable state with the original.
 */
package com.lordenix.android.models;

import java.io.Serializable;

/**
 * A picture or video picked for publishing (imgType 1 picture, 2 video, 4 animated picture).
 * isSelected marks it for sending, isChatSelected for the chat picker; a recording handed back for
 * publishing stays selected unless isDefautSelectForRecord was cleared. filterType is the photo filter
 * chosen for it.
 */
public class PublishPhotoItem implements Serializable, Cloneable {

    private String imageId;
    private String imagePath;
    private String thumbnailPath;
    private String sendPath;
    private int imgType;
    private int width;
    private int height;
    private int duration;
    private long audioSize;
    private int filterType;
    /**
     * Public, so code may set it directly or through setIsSelected; both routes change the same
     * value.
     */
    public boolean isSelected;
    public boolean isChatSelected;
    /**
     * Starts true, so a new item counts as selected for a recording until
     * setIsDefautSelectForRecord(false) is called. A clone keeps whatever value the source has at
     * that moment.
     */
    private boolean isDefautSelectForRecord = true;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getSendPath() {
        return sendPath;
    }

    public void setSendPath(String sendPath) {
        this.sendPath = sendPath;
    }

    public int getImgType() {
        return imgType;
    }

    public void setImgType(int imgType) {
        this.imgType = imgType;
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

    public long getAudioSize() {
        return audioSize;
    }

    public void setAudioSize(long audioSize) {
        this.audioSize = audioSize;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isChatSelected() {
        return isChatSelected;
    }

    public void setIsChatSelected(boolean isChatSelected) {
        this.isChatSelected = isChatSelected;
    }

    public boolean isDefautSelectForRecord() {
        return isDefautSelectForRecord;
    }

    public void setIsDefautSelectForRecord(boolean isDefautSelectForRecord) {
        this.isDefautSelectForRecord = isDefautSelectForRecord;
    }

    /**
     * Object.clone copies every field. All fields are primitives or immutable Strings, so changing
     * the copy's flags or paths leaves the original unchanged.
     */
    public PublishPhotoItem getClone() {
        try {
            // Cannot fail, because the class implements Cloneable. The catch exists only because
            // clone declares a checked exception, and it rethrows it as an unchecked one.
            return (PublishPhotoItem) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
