/*
 * Holds one liker of a post as plain fields; nothing is computed, so each getter returns exactly
 * what was last set or bound into the field.
 */
package com.lordenix.android.models;

/**
 * A member who liked a post.
 */
public class Liu {

    private int memberId;
    private String name;
    private String headerUrl;
    /**
     * Written only by setGender, since there is no setGenderCode; a caller holding a gender code
     * has to pass it through setGender.
     */
    private int genderCode;
    /**
     * Has a getter but no setter, so it keeps its default 0 unless the field is written directly.
     */
    private int laudNum;
    private int attentionStatus;
    private long laudDate;

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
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

    public long getLaudDate() {
        return laudDate;
    }

    public void setLaudDate(long laudDate) {
        this.laudDate = laudDate;
    }

    /**
     * The gender is kept as genderCode, the value the like list reads.
     */
    public void setGender(int genderCode) {
        this.genderCode = genderCode;
    }
}
