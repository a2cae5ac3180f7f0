package com.lordenix.android.models.response;

import com.lordenix.android.models.SearchUserOrCircleEntity;

import java.util.List;

/**
 * Reply of GET /find/hot/member and /find/hot/topic: one page of members or circles matching the key.
 */
public class SearchUserOrCircleResponse extends BaseResponse {

    private List<SearchUserOrCircleEntity> result;

    public List<SearchUserOrCircleEntity> getResult() {
        return result;
    }
}
