package com.lordenix.android.tool.zhuangbility.model;

import com.orm.SugarRecord;

/**
 * A banner of the template tool's main screen, cached in Sugar. bannerType 1 opens the group
 * targetId, 2 the template targetId.
 */
public class SynthesisBannerEntity extends SugarRecord {

    private int bannerType;
    private int targetId;
    private String bannerName;
    private String bannerImg;

    public SynthesisBannerEntity() {
    }

    public int getBannerType() {
        return bannerType;
    }

    public int getTargetId() {
        return targetId;
    }

    public String getBannerName() {
        return bannerName;
    }

    public String getBannerImg() {
        return bannerImg;
    }
}
