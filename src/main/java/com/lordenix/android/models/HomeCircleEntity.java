package com.lordenix.android.models;

import java.util.List;

/**
 * Reply of /home/getDefaultTopicList: the circles shown to a visitor.
 */
public class HomeCircleEntity {

    private String retCode;
    private List<CircleEntity> result;

    public String getRetCode() {
        return retCode;
    }

    public List<CircleEntity> getResult() {
        return result;
    }

}
