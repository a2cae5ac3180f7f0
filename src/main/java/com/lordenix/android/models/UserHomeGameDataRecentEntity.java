/*
 * UserHomeGameDataRecentEntity holds a member's recent game counts, read through getters only.
 * userHomeId is the single field the caller sets, and it stores the row under column "userhomeId"
 * beside the role it belongs to.
 */
package com.lordenix.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Column;

/**
 * A member's recent game record, cached as a Sugar row by "userhomeId".
 */
public class UserHomeGameDataRecentEntity extends SugarRecord {

    @Column(name = "userhomeId")
    private int userHomeId;
    /**
     * win and lost are stored as separate counts and no rate is computed here. A win rate of win /
     * (win + lost) has no value when both are 0.
     */
    private int win;
    private int lost;
    private int maxPlayPerDay;
    private String latestTime;
    private int tripleKillCount;
    private int legendaryCount;

    public void setUserHomeId(int userHomeId) {
        this.userHomeId = userHomeId;
    }

    public int getWin() {
        return win;
    }

    public int getLost() {
        return lost;
    }

    public int getMaxPlayPerDay() {
        return maxPlayPerDay;
    }

    public String getLatestTime() {
        return latestTime;
    }

    public int getTripleKillCount() {
        return tripleKillCount;
    }

    public int getLegendaryCount() {
        return legendaryCount;
    }

}
