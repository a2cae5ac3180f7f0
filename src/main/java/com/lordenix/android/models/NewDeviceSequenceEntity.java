/*
 * Wraps the device-sequence reply: a return code plus the sequence and its total, both read-only
 * once bound.
 */
package com.lordenix.android.models;

/**
 * Reply of /home/getNewDeviceSequence.
 */
public class NewDeviceSequenceEntity {

    private String retCode;
    private NewDeviceSequenceModel result;

    public String getRetCode() {
        return retCode;
    }

    public NewDeviceSequenceModel getResult() {
        return result;
    }

}
