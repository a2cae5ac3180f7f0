/*
 * ToolInfoEntity holds one tool entry from the server, read through getters only. As a SugarRecord
 * it is stored in its own table, with the ID in column "toolId" and desc in column "toolDesc".
 */
package com.lordenix.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Column;

/**
 * A tool of the tool list, cached as Sugar rows; its ID is the column "toolId".
 */
public class ToolInfoEntity extends SugarRecord {

    @Column(name = "toolId")
    private int ID;
    private int type;
    private String memo;
    /**
     * A column named after the field would use the SQL keyword DESC as its name, so the
     * description is stored as "toolDesc".
     */
    @Column(name = "toolDesc")
    private String desc;
    private String url;
    private String listImg;
    private String tag;
    private int accessCount;

    public int getID() {
        return ID;
    }

    public int getType() {
        return type;
    }

    public String getMemo() {
        return memo;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getListImg() {
        return listImg;
    }

    public String getTag() {
        return tag;
    }

    public int getAccessCount() {
        return accessCount;
    }

}
