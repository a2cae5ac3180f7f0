/*
 * Wraps the member list with a text return code, compared as a String, unlike CircleListEntity's
 * int code.
 */
package com.lordenix.android.models;

import java.util.List;

/**
 * Reply of /member/getFansList and /member/getAttentionMemberList.
 */
public class FansOrAttentionResponse {

    private String retCode;
    private List<FansOrAttentionEntity> result;

    public String getRetCode() {
        return retCode;
    }

    public List<FansOrAttentionEntity> getResult() {
        return result;
    }

}
