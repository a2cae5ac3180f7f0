package com.lordenix.android.models.response;

/**
 * Reply of GET /home/getInitData: unread counts, the id of the newest "find" notification, the
 * system account and the newest app version.
 */
public class GetInitDataResponse extends BaseResponse {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        private int newMessageCount;
        private int newReviewCount;
        private int funnyNotification;
        private SystemAccount systemAccount;
        private LastVersion lastVersion;

        public int getNewMessageCount() {
            return newMessageCount;
        }

        public int getNewReviewCount() {
            return newReviewCount;
        }

        public int getFunnyNotification() {
            return funnyNotification;
        }

        public SystemAccount getSystemAccount() {
            return systemAccount;
        }

        public LastVersion getLastVersion() {
            return lastVersion;
        }
    }
}
