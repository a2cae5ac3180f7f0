package com.lordenix.android.models.response;

/**
 * The logged-in member's profile and counters in the reply of GET /member/getMineInfo.
 * genderCode 0 is one gender and 1 the other, as the header shows them.
 */
public class MineInfoEntity {

    private String name;
    private String headerUrl;
    private String sign;
    private int genderCode;
    private int fansNum;
    private int attentionNum;
    private int laudNum;

    public String getName() {
        return name;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public String getSign() {
        return sign;
    }

    public int getGenderCode() {
        return genderCode;
    }

    public int getFansNum() {
        return fansNum;
    }

    public int getAttentionNum() {
        return attentionNum;
    }

    public int getLaudNum() {
        return laudNum;
    }
}
