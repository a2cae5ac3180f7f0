package com.lordenix.android.models.response;

/**
 * Reply of GET /addRecord.htm (RetrofitService.addRecord): the matched hero of the face-match tool.
 */
public class AddRecordResponse extends BaseResponse {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String heroUrl;
        private String heroName;
        private int similarity;
        private String shareUrl;

        public String getHeroUrl() {
            return heroUrl;
        }

        public String getHeroName() {
            return heroName;
        }

        public int getSimilarity() {
            return similarity;
        }

        public String getShareUrl() {
            return shareUrl;
        }
    }
}
