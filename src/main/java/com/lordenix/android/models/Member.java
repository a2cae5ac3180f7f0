package com.lordenix.android.models;

/**
 * A member shown on a circle's page.
 */
public class Member {

    private int ID;
    private String headerUrl;
    private int type;

    public int getID() {
        return ID;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public int getType() {
        return type;
    }

}
