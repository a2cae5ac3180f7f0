package com.lordenix.android.models.request;

import com.lordenix.android.models.AddDynamicMediaEntity;

import java.util.List;

/**
 * Body of POST /theme/add: a vote (theme) in one circle with its question, options and uploaded
 * pictures.
 */
public class AddVoteRequest {

    private String content;
    private int topicId;
    private List<VoteOption> option;
    private List<AddDynamicMediaEntity> mediaList;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setOption(List<VoteOption> option) {
        this.option = option;
    }

    public List<AddDynamicMediaEntity> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<AddDynamicMediaEntity> mediaList) {
        this.mediaList = mediaList;
    }

    /**
     * One option of the vote, by its text.
     */
    public static class VoteOption {

        private String summary;

        public void setSummary(String summary) {
            this.summary = summary;
        }
    }
}
