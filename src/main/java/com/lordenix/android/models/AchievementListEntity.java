package com.lordenix.android.models;

import java.util.List;

/**
 * An achievement tag with its levels, as /dictionary/getAchievementTagList sends it.
 */
public class AchievementListEntity {

    private int ID;
    private String name;
    private List<AchievementEntity> levels;

    public int getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public List<AchievementEntity> getLevels() {
        return levels;
    }

}
