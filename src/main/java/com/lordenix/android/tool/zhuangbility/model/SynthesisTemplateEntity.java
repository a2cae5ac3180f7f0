package com.lordenix.android.tool.zhuangbility.model;

import com.orm.SugarRecord;
import com.orm.dsl.Column;

/**
 * A template in a group's list, cached in Sugar under the group it was fetched for.
 */
public class SynthesisTemplateEntity extends SugarRecord {

    /** The column keeps the field's own name, so the "groupId = ?" selection finds it. */
    @Column(name = "groupId")
    private int groupId;
    private int templateId;
    private String templateName;
    private String templateImg;

    public SynthesisTemplateEntity() {
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getTemplateImg() {
        return templateImg;
    }
}
