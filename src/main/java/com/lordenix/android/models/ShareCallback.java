package com.lordenix.android.models;

/**
 * Reply of /activity/shareCallback.htm: the shares left for the promotion.
 */
public class ShareCallback {

    private String retCode;
    private int restCount;

    public String getRetCode() {
        return retCode;
    }

    public int getRestCount() {
        return restCount;
    }

}
