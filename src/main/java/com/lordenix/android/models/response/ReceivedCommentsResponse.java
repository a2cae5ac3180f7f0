package com.lordenix.android.models.response;

import com.lordenix.android.models.ReceivedCommentsEntity;

import java.util.List;

/**
 * Reply of GET /member/getMineReplyReviewListByDynamic: the comments others wrote to the member on one dynamic.
 */
public class ReceivedCommentsResponse extends BaseResponse {

    private List<ReceivedCommentsEntity> result;

    public List<ReceivedCommentsEntity> getResult() {
        return result;
    }
}
