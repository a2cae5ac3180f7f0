/*
 * Holds profile values set one at a time. It has setters but no getters, and each setter stores
 * its argument unchanged.
 */
package com.lordenix.android.models.request;

/**
 * Body of POST /member/modifyMemberInfo: the member's whole profile, one field of it changed.
 */
public class ModifyMemberInfoRequest {

    private String headerUrl;
    private String memberName;
    /**
     * An int, so it reads 0 when setGenderCode was never called.
     */
    private int genderCode;
    private String address;
    private String memberSign;

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setGenderCode(int genderCode) {
        this.genderCode = genderCode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setMemberSign(String memberSign) {
        this.memberSign = memberSign;
    }
}
