/*
 * Wraps the discovery index reply: a return code, a message and the Find data as result.
 */
package com.lordenix.android.models;

/**
 * Reply of /find/index.
 */
public class QueryFind {

    private String retCode;
    private String retMessage;
    private Find result;

    public String getRetCode() {
        return retCode;
    }

    public String getRetMessage() {
        return retMessage;
    }

    public Find getResult() {
        return result;
    }

}
