package com.lordenix.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.List;

/**
 * A game area with its servers, cached as a Sugar row. The servers are kept in their own table.
 */
public class GameAreaEntity extends SugarRecord {

    private int code;
    private String name;
    private int factor;
    @Ignore
    private List<GameServerEntity> server;

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getFactor() {
        return factor;
    }

    public void setFactor(int factor) {
        this.factor = factor;
    }

    public List<GameServerEntity> getServer() {
        return server;
    }

}
