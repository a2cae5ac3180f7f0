package com.lordenix.android.models.response;

/**
 * The envelope of every gateway reply: retCode ("100" means success) and retMessage, the text
 * shown to the user. Replies that carry data add their own result field.
 */
public class BaseResponse {

    private String retCode;
    private String retMessage;

    public String getRetCode() {
        return retCode;
    }

    public String getRetMessage() {
        return retMessage;
    }
}
