package com.lordenix.android.models.response;

/**
 * Reply of POST /addTopic (RetrofitService.addTopic), which nothing in the app calls: the
 * envelope alone.
 */
public class AddTopicResponse extends BaseResponse {
}
