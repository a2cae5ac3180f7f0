/*
 * Groups the numbers and like state one detail row needs, with the likers list held beside the
 * counts; every field has a getter and setter, and nothing is computed.
 */
package com.lordenix.android.models;

import java.util.List;

/**
 * The like row of a post's detail list: counts, the member's like state and the last likers.
 */
public class DynamicDetailAlikeEntity {

    private int dynamicId;
    private int topicId;
    private String circleName;
    /**
     * A string, unlike the int counts next to it, so it is shown as received and never used in
     * arithmetic here.
     */
    private String accessCount;
    private int goodNum;
    private int reviewNum;
    private int laudStatus;
    /**
     * Stored apart from goodNum: nothing here keeps its size equal to that count, and it is null
     * until set.
     */
    private List<Liu> laudList;

    public int getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(int dynamicId) {
        this.dynamicId = dynamicId;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getAccessCount() {
        return accessCount;
    }

    public void setAccessCount(String accessCount) {
        this.accessCount = accessCount;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public int getReviewNum() {
        return reviewNum;
    }

    public void setReviewNum(int reviewNum) {
        this.reviewNum = reviewNum;
    }

    public int getLaudStatus() {
        return laudStatus;
    }

    public void setLaudStatus(int laudStatus) {
        this.laudStatus = laudStatus;
    }

    public List<Liu> getLaudList() {
        return laudList;
    }

    public void setLaudList(List<Liu> laudList) {
        this.laudList = laudList;
    }

}
