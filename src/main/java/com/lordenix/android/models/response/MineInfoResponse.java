package com.lordenix.android.models.response;

/**
 * Reply of GET /member/getMineInfo: the logged-in member's profile and counters.
 */
public class MineInfoResponse extends BaseResponse {

    private MineInfoEntity result;

    public MineInfoEntity getResult() {
        return result;
    }
}
