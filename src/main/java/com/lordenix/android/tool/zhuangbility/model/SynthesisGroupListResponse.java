/*
 * Maps the groupList reply. Its Result holds the banner list and the group list side by side, so
 * callers reach them through getResult().getBanner() and getResult().getGroup().
 */
package com.lordenix.android.tool.zhuangbility.model;

import com.lordenix.android.models.response.BaseResponse;

import java.util.List;

/**
 * Reply of GET /widget/synthesis/groupList: the banners and the template groups.
 */
public class SynthesisGroupListResponse extends BaseResponse {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        private List<SynthesisBannerEntity> banner;
        private List<SynthesisGroupEntity> group;

        public List<SynthesisBannerEntity> getBanner() {
            return banner;
        }

        public List<SynthesisGroupEntity> getGroup() {
            return group;
        }
    }
}
