package com.lordenix.android.models.response;

import com.lordenix.android.models.GameServerListEntity;

/**
 * Reply of GET /dictionary/getGameServerList: the game areas with their servers.
 */
public class GameServerListResponse extends BaseResponse {

    private GameServerListEntity result;

    public GameServerListEntity getResult() {
        return result;
    }
}
