package com.lordenix.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Column;

/**
 * A recommendation of the find tab. Closed ones are kept as Sugar rows, looked up by their URL in the
 * column "recommendUrl".
 */
public class RecommendEntity extends SugarRecord {

    @Column(name = "entityId")
    private int ID;
    private int entityType;
    private String title;
    @Column(name = "recommendUrl")
    private String url;
    private String icon;
    private String image;

    public int getID() {
        return ID;
    }

    public int getEntityType() {
        return entityType;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }

}
