package com.lordenix.android.models;

/**
 * Event posted after a vote was published: the circle and the vote built on the device.
 */
public class AddThemeResEntity {

    private int topicId;
    private ThemeEntity themeEntity;

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public ThemeEntity getThemeEntity() {
        return themeEntity;
    }

    public void setThemeEntity(ThemeEntity themeEntity) {
        this.themeEntity = themeEntity;
    }

}
