package com.lordenix.android.models.request;

/**
 * Body of POST /addTopic (RetrofitService.addTopic): a new circle's title and description.
 */
public class AddTopicRequest {

    private String title;
    private String memo;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
