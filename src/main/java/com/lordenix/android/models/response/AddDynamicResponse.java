package com.lordenix.android.models.response;

import com.lordenix.android.models.AddDynamicResEntity;

/**
 * Reply of POST /addDynamic.htm: the id of the new dynamic.
 */
public class AddDynamicResponse extends BaseResponse {

    private AddDynamicResEntity result;

    public AddDynamicResEntity getResult() {
        return result;
    }
}
