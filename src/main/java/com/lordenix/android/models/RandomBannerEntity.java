/*
 * Holds one banner with its ID, type, memo, target url and banner image. There are no setters, so
 * every value comes from the reply when it is bound.
 */
package com.lordenix.android.models;

/**
 * A banner of /widget/randomBanner that opens a tool.
 */
public class RandomBannerEntity {

    private int ID;
    private int type;
    private String memo;
    private String url;
    private String bannerImg;

    public int getID() {
        return ID;
    }

    public int getType() {
        return type;
    }

    public String getMemo() {
        return memo;
    }

    public String getUrl() {
        return url;
    }

    public String getBannerImg() {
        return bannerImg;
    }

}
