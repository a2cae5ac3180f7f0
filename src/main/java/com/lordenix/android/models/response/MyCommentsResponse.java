package com.lordenix.android.models.response;

import com.lordenix.android.models.MyCommentsEntity;

import java.util.List;

/**
 * Reply of GET /member/getMineReviewList: the comments the member wrote.
 */
public class MyCommentsResponse extends BaseResponse {

    private List<MyCommentsEntity> result;

    public List<MyCommentsEntity> getResult() {
        return result;
    }
}
