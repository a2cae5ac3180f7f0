package com.lordenix.android.models.response;

/**
 * Reply of GET /theme/getTopicThemeList: one page of a circle's votes.
 */
public class TopicThemeListResponse extends BaseResponse {

    private TopicThemeListResult result;

    public TopicThemeListResult getResult() {
        return result;
    }
}
