package com.lordenix.android.models.response;

import com.lordenix.android.models.TopicDynamicEntity;

import java.util.List;

/**
 * Reply of GET /member/getMemberLaudDynamicList: the dynamics the member liked.
 */
public class MyLiuDynamicListResponse extends BaseResponse {

    private List<TopicDynamicEntity> result;

    public List<TopicDynamicEntity> getResult() {
        return result;
    }
}
