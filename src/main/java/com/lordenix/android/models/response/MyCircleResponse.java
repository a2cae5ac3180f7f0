package com.lordenix.android.models.response;

import com.lordenix.android.models.CircleEntity;

import java.util.List;

/**
 * Reply of GET /member/getTopicList: the circles a member has joined.
 */
public class MyCircleResponse extends BaseResponse {

    private List<CircleEntity> result;

    public List<CircleEntity> getResult() {
        return result;
    }
}
