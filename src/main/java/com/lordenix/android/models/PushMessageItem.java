package com.lordenix.android.models;

/**
 * A push message as the app's push receiver hands it on; data carries the message type and, for a
 * pushed jump, the entity to open and the notification's texts.
 */
public class PushMessageItem {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int msgType;
        private int entityType;
        private int entityId;
        private String title;
        private String url;
        private String content;

        public int getMsgType() {
            return msgType;
        }

        public int getEntityType() {
            return entityType;
        }

        public int getEntityId() {
            return entityId;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }
    }
}
