package com.lordenix.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Column;

/**
 * One level of a game achievement tag, cached as a Sugar row. The level is stored in the column
 * "achievementLevelId" and the tag's ID in "achievementTagId", the names the achievement lookups query.
 */
public class AchievementEntity extends SugarRecord {

    @Column(name = "achievementTagId")
    private int achievementTagId;
    @Column(name = "achievementLevelId")
    private int level;
    private String title;
    private String name;
    private String standard;

    public void setAchievementTagId(int achievementTagId) {
        this.achievementTagId = achievementTagId;
    }

    public int getLevel() {
        return level;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getStandard() {
        return standard;
    }

}
