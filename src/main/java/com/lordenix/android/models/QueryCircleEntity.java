/*
 * Wraps a circle-search reply: the return code, its message and the list of circles found, all
 * without setters.
 */
package com.lordenix.android.models;

import java.util.List;

/**
 * Reply of the circle searches (/find/hot/topic, /topic/screenCut).
 */
public class QueryCircleEntity {

    private String retCode;
    private String retMessage;
    private List<CircleEntity> result;

    public String getRetCode() {
        return retCode;
    }

    public String getRetMessage() {
        return retMessage;
    }

    public List<CircleEntity> getResult() {
        return result;
    }

}
