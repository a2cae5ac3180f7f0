package com.lordenix.android.models.response;

import com.lordenix.android.models.UserHomeEntity;

/**
 * Reply of GET /member/getMemberInfo: a member's home page.
 */
public class UserHomeResponse extends BaseResponse {

    private UserHomeEntity result;

    public UserHomeEntity getResult() {
        return result;
    }
}
