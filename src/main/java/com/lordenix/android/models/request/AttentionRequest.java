package com.lordenix.android.models.request;

/**
 * Body of POST /add_attention and /cancal_attention: the member to follow or unfollow. The
 * follower is the member of the auth-token.
 */
public class AttentionRequest {

    private int attentionMemberId;

    public void setAttentionMemberId(int attentionMemberId) {
        this.attentionMemberId = attentionMemberId;
    }
}
