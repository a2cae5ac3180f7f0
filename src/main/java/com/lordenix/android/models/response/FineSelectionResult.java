package com.lordenix.android.models.response;

import com.lordenix.android.models.Promotion;
import com.lordenix.android.models.TopicDynamicEntity;

import java.util.List;

/**
 * The result of SelectionListResponse: one page of chosen dynamics, the running promotions
 * (activity), and the cursors to send with the next page (timestamp, attentionTimestamp, adSort).
 */
public class FineSelectionResult {

    private List<TopicDynamicEntity> dynamic;
    private List<Promotion> activity;
    private long timestamp;
    private long attentionTimestamp;
    private int adSort;

    public List<TopicDynamicEntity> getDynamic() {
        return dynamic;
    }

    public List<Promotion> getActivity() {
        return activity;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getAttentionTimestamp() {
        return attentionTimestamp;
    }

    public int getAdSort() {
        return adSort;
    }
}
