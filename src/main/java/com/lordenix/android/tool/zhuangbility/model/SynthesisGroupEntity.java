package com.lordenix.android.tool.zhuangbility.model;

import com.orm.SugarRecord;

/**
 * A group of templates on the template tool's main screen, cached in Sugar.
 */
public class SynthesisGroupEntity extends SugarRecord {

    private int groupId;
    private String groupName;
    private String groupImg;

    public SynthesisGroupEntity() {
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupImg() {
        return groupImg;
    }
}
