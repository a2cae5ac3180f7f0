package com.lordenix.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Column;

/**
 * An achievement tag of a member's game role at a level, cached as Sugar rows by "userhomeId"; extra
 * names the group (3 attack, 4 assist, 5 statistics).
 */
public class UserHomeGameDataTagEntity extends SugarRecord {

    @Column(name = "userhomeId")
    private int userHomeId;
    private int extra;
    private int tagId;
    private int level;

    public void setUserHomeId(int userHomeId) {
        this.userHomeId = userHomeId;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

}
