package com.lordenix.android.models;

import java.util.List;

/**
 * One page of a circle's (or the followed members') dynamics, with the paging values for the next page.
 */
public class TopicListResult {

    private List<TopicDynamicEntity> dynamic;
    private long cacheVersion;
    private int adSort;
    private boolean hasAttentionDynamic;

    public List<TopicDynamicEntity> getDynamic() {
        return dynamic;
    }

    public long getCacheVersion() {
        return cacheVersion;
    }

    public int getAdSort() {
        return adSort;
    }

    public boolean isHasAttentionDynamic() {
        return hasAttentionDynamic;
    }

}
