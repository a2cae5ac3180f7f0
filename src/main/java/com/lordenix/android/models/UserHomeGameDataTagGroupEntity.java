/*
 * UserHomeGameDataTagGroupEntity is a plain holder, not a SugarRecord, so it is never stored
 * itself. Its three lists hold tag rows, each of which is stored on its own with extra naming its
 * group. Regrouping loaded rows into these lists happens outside this class. The getters return
 * the list objects themselves, so changes made by a caller show here.
 */
package com.lordenix.android.models;

import java.util.List;

/**
 * A member's achievement tags in their three groups.
 */
public class UserHomeGameDataTagGroupEntity {

    private List<UserHomeGameDataTagEntity> attack;
    private List<UserHomeGameDataTagEntity> assist;
    private List<UserHomeGameDataTagEntity> statistics;

    public List<UserHomeGameDataTagEntity> getAttack() {
        return attack;
    }

    public void setAttack(List<UserHomeGameDataTagEntity> attack) {
        this.attack = attack;
    }

    public List<UserHomeGameDataTagEntity> getAssist() {
        return assist;
    }

    public void setAssist(List<UserHomeGameDataTagEntity> assist) {
        this.assist = assist;
    }

    public List<UserHomeGameDataTagEntity> getStatistics() {
        return statistics;
    }

    public void setStatistics(List<UserHomeGameDataTagEntity> statistics) {
        this.statistics = statistics;
    }

}
