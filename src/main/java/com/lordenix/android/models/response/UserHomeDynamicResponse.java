package com.lordenix.android.models.response;

import com.lordenix.android.models.TopicDynamicEntity;

import java.util.List;

/**
 * Reply of GET /member/getMemberDynamicList: one page of a member's dynamics.
 */
public class UserHomeDynamicResponse extends BaseResponse {

    private List<TopicDynamicEntity> result;

    public List<TopicDynamicEntity> getResult() {
        return result;
    }
}
