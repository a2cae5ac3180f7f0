/*
 * Describes one entry of a post's media, or a text segment with its links, and builds request URLs
 * from the stored url key. Every URL helper reads url at call time, so it must be set before any
 * helper is called. getVideoFrame, getWebP and getThumbnail pass url to StringUtils. The sized
 * frame and crop variants append their own parameters to a StringUtils result.
 */
package com.lordenix.android.models;

import com.lordenix.android.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A picture or video of a post (type 1 picture, 2 video, 4 animated picture), or a text part of a mixed
 * post (content with its links). url is the media key; the helpers build the image service's URLs from
 * it (frame of a video, scaled WebP, thumbnail, crop).
 */
public class MediaItem implements Serializable {

    /**
     * topicId, dynamicId and duration have setters but no getters here. They are only carried
     * along with the object, including when it is serialized.
     */
    private int topicId;
    private int dynamicId;
    private String url;
    private int type;
    private int width;
    private int height;
    private int duration;
    /**
     * startX, startY, cropWidth and cropHeight hold a crop rectangle, but getCrop does not read
     * them; it takes its rectangle as arguments.
     */
    private int startX;
    private int startY;
    private int cropWidth;
    private int cropHeight;
    private String content;
    /**
     * The getters return these lists and the setters store them by reference, so changes to a
     * returned list show up in this item.
     */
    private ArrayList<String> urls;
    private ArrayList<String> urlTitles;

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setDynamicId(int dynamicId) {
        this.dynamicId = dynamicId;
    }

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }

    public ArrayList<String> getUrlTitles() {
        return urlTitles;
    }

    public void setUrlTitles(ArrayList<String> urlTitles) {
        this.urlTitles = urlTitles;
    }

    public String getVideoFrame() {
        return StringUtils.getVideoFrame(url);
    }

    public String getVideoFrame(int width, int height) {
        // Appends size segments to the frame URL. For width 320 and height 180, the result is the
        // frame URL followed by /w/320/h/180.
        return getVideoFrame() + "/w/" + width + "/h/" + height;
    }

    public String getWebP(int width, int height) {
        return StringUtils.getFormattedPicUrl(url, width, height);
    }

    public String getThumbnail(int width, int height) {
        return StringUtils.getFormattedPicJPGUrl(url, width, height);
    }

    public String getCrop(int x, int y, int width, int height) {
        // Writes the size first and then the offsets, joined by a. getCrop(10, 20, 300, 200)
        // yields the HTTP URL of url plus ?imageMogr2/crop/!300x200a10a20, so x and y come last
        // even though they are the first arguments.
        return StringUtils.getPicHttpUrl(url) + "?imageMogr2/crop/!" + width + "x" + height + "a" + x + "a" + y;
    }
}
