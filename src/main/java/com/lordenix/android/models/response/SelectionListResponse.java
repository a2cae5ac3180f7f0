package com.lordenix.android.models.response;

/**
 * Reply of GET /home/getFineSelectionList and /find/hot/dynamic: one page of chosen dynamics with its paging cursors.
 */
public class SelectionListResponse extends BaseResponse {

    private FineSelectionResult result;

    public FineSelectionResult getResult() {
        return result;
    }
}
