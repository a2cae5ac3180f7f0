package com.lordenix.android.models.request;

/**
 * Body of POST /member/modifyConfig: 1 to receive bar messages, 0 not to.
 */
public class ModifyConfigRequest {

    private int receiveBarMessage;

    public void setReceiveBarMessage(int receiveBarMessage) {
        this.receiveBarMessage = receiveBarMessage;
    }
}
