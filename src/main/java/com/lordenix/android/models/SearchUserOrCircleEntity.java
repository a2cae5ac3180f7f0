package com.lordenix.android.models;

/**
 * A member or a circle found by a search. Circles carry a title, logo and memo; members a name, avatar,
 * gender and like count.
 */
public class SearchUserOrCircleEntity {

    private int ID;
    private int type;
    private String title;
    private String logoImg;
    private String memo;
    private String recommendDesc;
    private String name;
    private String headerUrl;
    private int genderCode;
    private int laudNum;
    private int attentionStatus;

    public int getID() {
        return ID;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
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

    public String getName() {
        return name;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public int getGenderCode() {
        return genderCode;
    }

    public int getLaudNum() {
        return laudNum;
    }

    public int getAttentionStatus() {
        return attentionStatus;
    }

    public void setAttentionStatus(int attentionStatus) {
        this.attentionStatus = attentionStatus;
    }

}
