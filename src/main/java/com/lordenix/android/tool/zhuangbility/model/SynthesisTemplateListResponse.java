package com.lordenix.android.tool.zhuangbility.model;

import com.lordenix.android.models.response.BaseResponse;

import java.util.List;

/**
 * Reply of GET /widget/synthesis/templateList: the templates of one group.
 */
public class SynthesisTemplateListResponse extends BaseResponse {

    private List<SynthesisTemplateEntity> result;

    public List<SynthesisTemplateEntity> getResult() {
        return result;
    }
}
