package com.lordenix.android.models.response;

/**
 * Reply of POST /chat (and GET /chat.htm): the server id and time of the sent message.
 */
public class SendMessageResponse extends BaseResponse {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        private int ID;
        private long timestamp;

        public int getID() {
            return ID;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
