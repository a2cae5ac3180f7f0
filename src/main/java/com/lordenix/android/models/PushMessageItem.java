package com.lordenix.android.models;

/**
 * A push message as the app's push receivers hand it on; data carries the message type.
 */
public class PushMessageItem {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int msgType;

        public int getMsgType() {
            return msgType;
        }
    }
}
