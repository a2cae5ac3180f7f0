/*
 * Adds to BaseResponse's retCode and retMessage a list of players, which getResult returns as
 * held, without copying.
 */
package com.lordenix.android.models.response;

import com.lordenix.android.models.SearchUserOrCircleEntity;

import java.util.List;

/**
 * Reply of GET /player/list (RetrofitService.getPlayerList): the players.
 */
public class FamousPlayerListsResponse extends BaseResponse {

    private List<SearchUserOrCircleEntity> result;

    public List<SearchUserOrCircleEntity> getResult() {
        return result;
    }
}
