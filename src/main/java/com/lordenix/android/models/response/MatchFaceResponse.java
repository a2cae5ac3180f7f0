package com.lordenix.android.models.response;

/**
 * Reply of POST /widget/matchFace (RetrofitService.matchFace): the hero most like the face in the
 * photo, with the similarity in percent.
 */
public class MatchFaceResponse extends BaseResponse {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String heroUrl;
        private String heroName;
        private int similarity;

        public String getHeroUrl() {
            return heroUrl;
        }

        public String getHeroName() {
            return heroName;
        }

        public int getSimilarity() {
            return similarity;
        }
    }
}
