package com.lordenix.android.models.response;

/**
 * The official account that sends system messages, as GET /home/getInitData names it.
 */
public class SystemAccount {

    private int ID;
    private String name;
    private String headerUrl;

    public int getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }
}
