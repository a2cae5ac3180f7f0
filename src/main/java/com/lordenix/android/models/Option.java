package com.lordenix.android.models;

/**
 * One option of a vote with its count. rate, rateStr and vote_pri (whether the member chose it) are
 * worked out on the device.
 */
public class Option {

    private int ID;
    private String summary;
    private int votes;
    private float rate;
    private String rateStr;
    private boolean vote_pri;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public String getRateStr() {
        return rateStr;
    }

    public void setRateStr(String rateStr) {
        this.rateStr = rateStr;
    }

    public boolean isVote_pri() {
        return vote_pri;
    }

    public void setVote_pri(boolean vote_pri) {
        this.vote_pri = vote_pri;
    }

}
