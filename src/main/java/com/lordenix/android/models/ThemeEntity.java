/*
 * ThemeEntity holds one vote post as a Sugar ORM row. Plain fields are stored as columns. The
 * @Ignore lists and array are not stored, and the transient display values are excluded from
 * serialization. getType_pri derives the vote's media type from its first media item, and canPlay
 * hands that type to TopicDynamicEntity.isVideo, so video detection follows the same rule as feed
 * entries. getClone makes a shallow copy, so the copy and original share their lists, the
 * supportList array and the cached display values.
 */
package com.lordenix.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Ignore;

import java.util.List;

/**
 * A vote post of a vote circle, cached as Sugar rows by "topicId"; its ID is the column "themeId".
 * Media and options are stored as JSON strings, supportList (the options the member voted for) is not.
 */
public class ThemeEntity extends SugarRecord implements Cloneable {

    /**
     * Stored in column "themeId", apart from the row id SugarRecord keeps for itself.
     */
    @Column(name = "themeId")
    private int ID;
    @Column(name = "topicId")
    private int topicId;
    private int entityType;
    private String content;
    private long createTime;
    private int memberId;
    private String memberName;
    private String headerUrl;
    private String smallHeaderUrl;
    /**
     * Not stored by Sugar. After a load it stays null until setMediaList fills it from
     * mediaListJsonString. getType_pri and canPlay then report 3 and false for that row.
     */
    @Ignore
    private List<MediaItem> mediaList;
    private String mediaListJsonString;
    /**
     * Not stored by Sugar. A loaded row has a null list until setOption rebuilds it from
     * optionJsonString.
     */
    @Ignore
    private List<Option> option;
    private String optionJsonString;
    /**
     * Not stored and without a JSON counterpart, so the member's chosen options are lost once the
     * row is saved and reloaded.
     */
    @Ignore
    private int[] supportList;
    private int allNum_pri;
    private String convert_time;
    /**
     * Both values are transient. A serialized and restored copy has them null, and they must be
     * worked out again before display.
     */
    private transient int[] bgColor;
    private transient CharSequence htmlCaption;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getEntityType() {
        return entityType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public String getSmallHeaderUrl() {
        return smallHeaderUrl;
    }

    public void setSmallHeaderUrl(String smallHeaderUrl) {
        this.smallHeaderUrl = smallHeaderUrl;
    }

    public List<MediaItem> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<MediaItem> mediaList) {
        this.mediaList = mediaList;
    }

    public String getMediaListJsonString() {
        return mediaListJsonString;
    }

    public void setMediaListJsonString(String mediaListJsonString) {
        this.mediaListJsonString = mediaListJsonString;
    }

    public List<Option> getOption() {
        return option;
    }

    public void setOption(List<Option> option) {
        this.option = option;
    }

    public String getOptionJsonString() {
        return optionJsonString;
    }

    public void setOptionJsonString(String optionJsonString) {
        this.optionJsonString = optionJsonString;
    }

    public int[] getSupportList() {
        return supportList;
    }

    public void setSupportList(int[] supportList) {
        this.supportList = supportList;
    }

    public int getAllNum_pri() {
        return allNum_pri;
    }

    public void setAllNum_pri(int allNum_pri) {
        this.allNum_pri = allNum_pri;
    }

    public String getConvert_time() {
        return convert_time;
    }

    public void setConvert_time(String convert_time) {
        this.convert_time = convert_time;
    }

    public int[] getBgColor() {
        return bgColor;
    }

    public void setBgColor(int[] bgColor) {
        this.bgColor = bgColor;
    }

    public CharSequence getHtmlCaption() {
        return htmlCaption;
    }

    public void setHtmlCaption(CharSequence htmlCaption) {
        this.htmlCaption = htmlCaption;
    }

    /**
     * The media type of the vote: its first media item's type, or 3 (text) without media.
     */
    public int getType_pri() {
        // A null list and an empty list both give 3. For example, a vote with no media reports 3,
        // and canPlay is false for it.
        if (mediaList == null || mediaList.isEmpty()) {
            return 3;
        }
        // Only the first item decides. A list of a type 2 item followed by a type 1 item gives 2,
        // while the reverse order gives 1.
        return mediaList.get(0).getType();
    }

    public boolean canPlay() {
        // Unlike TopicDynamicEntity.canPlay, no separate media check is needed. Without media the
        // type is 3, which isVideo rejects. A first item of type 1026 makes this true.
        return TopicDynamicEntity.isVideo(getType_pri());
    }

    public ThemeEntity getClone() {
        try {
            // ThemeEntity implements Cloneable, so clone() succeeds. The int[] arrays and the
            // lists are shared with the original, not copied.
            return (ThemeEntity) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
