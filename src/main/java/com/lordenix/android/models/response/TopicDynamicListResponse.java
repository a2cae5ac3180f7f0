package com.lordenix.android.models.response;

import com.lordenix.android.models.TopicListResult;

/**
 * Reply of GET /home/getDynamicList and /home/getAttentionDynamicList: one page of a circle's
 * dynamics. The page comes under the envelope's "result" key like every other reply.
 */
public class TopicDynamicListResponse extends BaseResponse {

    private TopicListResult result;

    public TopicListResult getTopicListResult() {
        return result;
    }
}
