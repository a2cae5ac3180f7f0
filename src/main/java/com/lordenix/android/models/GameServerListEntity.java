package com.lordenix.android.models;

import java.util.List;

/**
 * Result of /dictionary/getGameServerList: the areas and the factor that masks a server code to its area.
 */
public class GameServerListEntity {

    private List<GameAreaEntity> area;
    private int factor;

    public List<GameAreaEntity> getArea() {
        return area;
    }

    public int getFactor() {
        return factor;
    }

}
