package com.lordenix.android.models.response;

/**
 * Reply of GET /addRecord.htm (RetrofitService.addRecord): the share record that was added, with
 * the page that shows it.
 */
public class AddRecordResponse extends BaseResponse {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String shareUrl;

        public String getShareUrl() {
            return shareUrl;
        }
    }
}
