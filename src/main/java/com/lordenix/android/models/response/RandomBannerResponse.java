package com.lordenix.android.models.response;

import com.lordenix.android.models.RandomBannerEntity;

/**
 * Reply of GET /widget/randomBanner: one banner that leads to a tool.
 */
public class RandomBannerResponse extends BaseResponse {

    private RandomBannerEntity result;

    public RandomBannerEntity getResult() {
        return result;
    }
}
