package com.lordenix.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Column;

/**
 * A tool of the find tab, cached as Sugar rows; its ID is the column "toolId".
 */
public class Tool extends SugarRecord {

    @Column(name = "toolId")
    private int ID;
    private int type;
    private String logo;
    private String memo;
    private String tag;
    private String url;

    public int getID() {
        return ID;
    }

    public int getType() {
        return type;
    }

    public String getLogo() {
        return logo;
    }

    public String getMemo() {
        return memo;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

}
