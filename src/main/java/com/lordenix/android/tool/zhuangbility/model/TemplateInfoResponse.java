/*
 * Exposes the returned Template through getResult, alongside BaseResponse's own fields.
 */
package com.lordenix.android.tool.zhuangbility.model;

import com.lordenix.android.models.response.BaseResponse;

/**
 * Reply of GET /widget/synthesis/templateInfo: one template.
 */
public class TemplateInfoResponse extends BaseResponse {

    private Template result;

    public Template getResult() {
        return result;
    }
}
