package com.lordenix.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Ignore;

/**
 * A member's home page, cached as a Sugar row whose column "userhomeId" holds the member's ID. The
 * game data is kept in its own tables.
 */
public class UserHomeEntity extends SugarRecord {

    @Column(name = "userhomeId")
    private int ID;
    private String name;
    private String headerUrl;
    private String sign;
    private int genderCode;
    private int fansNum;
    private int attentionNum;
    private int laudNum;
    private int attentionStatus;
    @Ignore
    private UserHomeGameDataEntity gameData;

    public String getName() {
        return name;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public String getSign() {
        return sign;
    }

    public int getGenderCode() {
        return genderCode;
    }

    public int getFansNum() {
        return fansNum;
    }

    public int getAttentionNum() {
        return attentionNum;
    }

    public int getLaudNum() {
        return laudNum;
    }

    public int getAttentionStatus() {
        return attentionStatus;
    }

    public UserHomeGameDataEntity getGameData() {
        return gameData;
    }

    public void setGameData(UserHomeGameDataEntity gameData) {
        this.gameData = gameData;
    }

}
