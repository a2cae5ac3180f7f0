package com.lordenix.android.models.response;

import com.lordenix.android.models.RecommendEntity;

import java.util.List;

/**
 * Reply of GET /recommend/list: one page of recommendations.
 */
public class RecommendListResponse extends BaseResponse {

    private List<RecommendEntity> result;

    public List<RecommendEntity> getResult() {
        return result;
    }
}
