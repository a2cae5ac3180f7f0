package com.lordenix.android.models.response;

import com.lordenix.android.models.ToolInfoEntity;

import java.util.List;

/**
 * Reply of GET /find/widgetList: one page of tools.
 */
public class ToolListResponse extends BaseResponse {

    private List<ToolInfoEntity> result;

    public List<ToolInfoEntity> getResult() {
        return result;
    }
}
