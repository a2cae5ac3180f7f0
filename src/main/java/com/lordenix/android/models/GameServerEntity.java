package com.lordenix.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Column;

/**
 * A game server, cached as a Sugar row under its area ("areaCode").
 */
public class GameServerEntity extends SugarRecord {

    private String name;
    private int serverCode;
    @Column(name = "areaCode")
    private int areaCode;

    public String getName() {
        return name;
    }

    public int getServerCode() {
        return serverCode;
    }

    public void setAreaCode(int areaCode) {
        this.areaCode = areaCode;
    }

}
