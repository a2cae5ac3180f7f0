package com.lordenix.android.models;

/**
 * Event posted after following or unfollowing a member: the member and the new attention status.
 */
public class AttentionItem {

    private int memberId;
    private int attentionType;

    public AttentionItem(int memberId, int attentionType) {
        this.memberId = memberId;
        this.attentionType = attentionType;
    }
}
