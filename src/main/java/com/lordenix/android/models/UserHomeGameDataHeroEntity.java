package com.lordenix.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Column;

/**
 * A hero a member often plays, cached as Sugar rows by "userhomeId".
 */
public class UserHomeGameDataHeroEntity extends SugarRecord {

    @Column(name = "userhomeId")
    private int userhomeId;
    private String url;

    public void setUserhomeId(int userhomeId) {
        this.userhomeId = userhomeId;
    }

    public String getUrl() {
        return url;
    }

}
