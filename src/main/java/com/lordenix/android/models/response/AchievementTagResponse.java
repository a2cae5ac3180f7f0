package com.lordenix.android.models.response;

import com.lordenix.android.models.AchievementListEntity;

import java.util.List;

/**
 * Reply of GET /dictionary/getAchievementTagList: the groups of achievement tags.
 */
public class AchievementTagResponse extends BaseResponse {

    private List<AchievementListEntity> result;

    public List<AchievementListEntity> getResult() {
        return result;
    }
}
