package com.lordenix.android.models.request;

/**
 * Body of POST /member/bindGameAccount: the player's game id on the chosen game server.
 */
public class BindGameAccountRequest {

    private String gameId;
    private int serverCode;

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setServerCode(int serverCode) {
        this.serverCode = serverCode;
    }
}
