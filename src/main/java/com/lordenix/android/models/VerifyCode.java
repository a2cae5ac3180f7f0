package com.lordenix.android.models;

/**
 * Reply of /send.htm: whether the mobile number is new, so registration asks for a nickname.
 */
public class VerifyCode {

    private String retCode;
    private boolean isNew;

    public String getRetCode() {
        return retCode;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

}
