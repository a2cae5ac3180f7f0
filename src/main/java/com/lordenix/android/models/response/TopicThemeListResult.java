package com.lordenix.android.models.response;

import com.lordenix.android.models.ThemeEntity;

import java.util.List;

/**
 * The result of TopicThemeListResponse: one page of a circle's votes.
 */
public class TopicThemeListResult {

    private List<ThemeEntity> theme;

    public List<ThemeEntity> getTheme() {
        return theme;
    }
}
