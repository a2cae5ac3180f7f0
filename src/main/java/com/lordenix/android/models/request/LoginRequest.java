package com.lordenix.android.models.request;

/**
 * Body of POST /member/login: the mobile number, the texted verify code and, for a new member,
 * the chosen nickname.
 */
public class LoginRequest {

    private String mobile;
    private String verifyCode;
    private String memberName;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }
}
