/*
 * UserHomeGameDataEntity holds a member's game role as a Sugar row found by its "userhomeId"
 * column. Its recent record, tag group and hero list are marked @Ignore, so saving this row stores
 * none of them. Each part must be saved as its own rows under the same userhomeId through their
 * setUserHomeId or setUserhomeId setters. After a load the parts must be queried again and put
 * back through setRecent, setTag and setOftenUsedHero. The tag group is not a SugarRecord itself;
 * its tag entries are.
 */
package com.lordenix.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Ignore;

import java.util.List;

/**
 * A member's game role, cached as a Sugar row by "userhomeId". Its recent record, tags and heroes are
 * kept in their own tables.
 */
public class UserHomeGameDataEntity extends SugarRecord {

    /**
     * Set only through setUserHomeId. It is the one value linking this row to the recent, tag and
     * hero rows stored elsewhere.
     */
    @Column(name = "userhomeId")
    private int userHomeId;
    private String gameId;
    private int serverCode;
    private String serverName;
    private String tier;
    private String rank;
    private int winPoint;
    @Ignore
    private UserHomeGameDataRecentEntity recent;
    @Ignore
    private UserHomeGameDataTagGroupEntity tag;
    @Ignore
    private List<UserHomeGameDataHeroEntity> oftenUsedHero;

    public void setUserHomeId(int userHomeId) {
        this.userHomeId = userHomeId;
    }

    public String getGameId() {
        return gameId;
    }

    public int getServerCode() {
        return serverCode;
    }

    public String getServerName() {
        return serverName;
    }

    public String getTier() {
        return tier;
    }

    public String getRank() {
        return rank;
    }

    public int getWinPoint() {
        return winPoint;
    }

    public UserHomeGameDataRecentEntity getRecent() {
        return recent;
    }

    public void setRecent(UserHomeGameDataRecentEntity recent) {
        this.recent = recent;
    }

    public UserHomeGameDataTagGroupEntity getTag() {
        return tag;
    }

    public void setTag(UserHomeGameDataTagGroupEntity tag) {
        this.tag = tag;
    }

    public List<UserHomeGameDataHeroEntity> getOftenUsedHero() {
        return oftenUsedHero;
    }

    public void setOftenUsedHero(List<UserHomeGameDataHeroEntity> oftenUsedHero) {
        this.oftenUsedHero = oftenUsedHero;
    }

}
