package com.lordenix.android.models.response;

import com.lordenix.android.models.ReceivedCommentListsEntity;

import java.util.List;

/**
 * Reply of GET /member/getMineReplyReviewList: the comments others wrote to the member, one row per dynamic.
 */
public class ReceivedCommentListsResponse extends BaseResponse {

    private List<ReceivedCommentListsEntity> result;

    public List<ReceivedCommentListsEntity> getResult() {
        return result;
    }
}
