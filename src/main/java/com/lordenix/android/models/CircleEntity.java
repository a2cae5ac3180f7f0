package com.lordenix.android.models;

import com.lordenix.android.tool.recorder.widgets.searchView.SearchItem;
import com.orm.SugarRecord;
import com.orm.dsl.Column;

/**
 * A circle (topic). Also cached as Sugar rows: the find screen keeps its hot circles with
 * circleType 1, a user's home keeps the circles it shows with myMemberId and extra 3.
 */
public class CircleEntity extends SugarRecord implements SearchItem {

    @Column(name = "topicId")
    private int topicId;
    private String title;
    private int type;
    private String logoImg;
    private String memo;
    private String recommendDesc;
    private int attentionCount;
    private int isDefault;
    @Column(name = "circleType")
    private int circleType;
    @Column(name = "myMemberId")
    private int myMemberId;
    private int extra;

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLogoImg() {
        return logoImg;
    }

    public String getMemo() {
        return memo;
    }

    public String getRecommendDesc() {
        return recommendDesc;
    }

    public int getAttentionCount() {
        return attentionCount;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public void setCircleType(int circleType) {
        this.circleType = circleType;
    }

    public void setMyMemberId(int myMemberId) {
        this.myMemberId = myMemberId;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    /**
     * A circle matches a search when its title contains the typed text.
     */
    @Override
    public boolean match(CharSequence constraint) {
        return title != null && title.contains(constraint);
    }
}
