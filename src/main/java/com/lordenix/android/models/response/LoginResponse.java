package com.lordenix.android.models.response;

import com.lordenix.android.models.LoginEntity;

/**
 * Reply of the login calls (/member/login, /member_login_other_platform.htm, /member/exchangeToken): the member and its token.
 */
public class LoginResponse extends BaseResponse {

    private LoginEntity result;

    public LoginEntity getResult() {
        return result;
    }
}
