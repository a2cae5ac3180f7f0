package com.lordenix.android.models;

/**
 * Event posted when a follow or unfollow succeeded: the action ("add_attention" or
 * "cancal_attention") and the member.
 */
public class DoAttention {

    private String action;
    private int memberId;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

}
