package com.lordenix.android.models.response;

import com.lordenix.android.models.Option;

import java.util.List;

/**
 * Reply of POST /theme/add: the id and creation time of the new vote and its options' ids, in
 * the order they were sent.
 */
public class AddVoteResponse extends BaseResponse {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        private int ID;
        private long createTime;
        private List<Option> option;

        public int getID() {
            return ID;
        }

        public long getCreateTime() {
            return createTime;
        }

        public List<Option> getOption() {
            return option;
        }
    }
}
