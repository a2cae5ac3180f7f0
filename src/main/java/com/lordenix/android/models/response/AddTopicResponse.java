package com.lordenix.android.models.response;

import com.lordenix.android.models.CircleEntity;

/**
 * Reply of POST /addTopic (RetrofitService.addTopic): the new circle.
 */
public class AddTopicResponse extends BaseResponse {

    private CircleEntity result;

    public CircleEntity getResult() {
        return result;
    }
}
