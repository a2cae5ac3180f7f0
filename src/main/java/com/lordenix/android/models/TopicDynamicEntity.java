/*
 * TopicDynamicEntity is one feed entry, stored as a Sugar ORM row and Serializable for Java
 * serialization. Server fields come in with the entry. The caller sets extra, queryMemberId and
 * myMemberId before saving so each feed can select its cached rows. The static isMixed and isVideo
 * classify a type number, and ThemeEntity reuses isVideo. canPlay combines the video check with
 * the media list, which Sugar does not store, so canPlay needs the list rebuilt from
 * mediaListJsonString after a load. getClone makes a shallow copy that shares mediaList and
 * htmlCaption with the original.
 */
package com.lordenix.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Ignore;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of a feed: a post (entityType 1), a circle (2), a member (3), a vote (4), a tool (5) or a
 * link (8, 9, 10, 100). Feeds cache it as Sugar rows, selected by "topicId", "extra" (0 a circle's feed,
 * 1 the chosen feed, 2 the liked feed, 3 a member's feed), "queryMemberId" and "myMemberId"; the
 * entry's ID is the column "dynamicId". The media list is stored as mediaListJsonString.
 */
public class TopicDynamicEntity extends SugarRecord implements Serializable, Cloneable {

    /**
     * Lower bound of the mixed types. For example, 1026 and 1027 are both mixed and video, while 2
     * is video but not mixed.
     */
    private static final int MIXED_TYPE = 1024;

    /**
     * Stored in column "dynamicId", apart from the row id SugarRecord keeps for itself.
     */
    @Column(name = "dynamicId")
    private int ID;
    @Column(name = "topicId")
    private int topicId;
    private int entityType;
    private int type;
    private String title;
    private String caption;
    private String summary;
    private String recommendDesc;
    private String coverUrl;
    private String url;
    private String apkUrl;
    private String androidPackageName;
    private String notificationTitle;
    private String notificationIcon;
    private double score;
    private int memberId;
    private String memberName;
    private String headerUrl;
    private int goodNum;
    private int reviewNum;
    private int laudStatus;
    private long createDate;
    private long updateDate;
    private long laudDate;
    /**
     * Not stored by Sugar. A loaded row has a null list, and so canPlay is false, until
     * setMediaList fills it from mediaListJsonString.
     */
    @Ignore
    private List<MediaItem> mediaList;
    private String mediaListJsonString;
    /**
     * Has a setter but no getter here, so it serves only to select cached rows. Its values are
     * those listed in the class comment.
     */
    private int extra;
    /**
     * Like myMemberId below, this is written by the caller before saving and used only as a query
     * column.
     */
    @Column(name = "queryMemberId")
    private int queryMemberId;
    @Column(name = "myMemberId")
    private int myMemberId;
    private String convert_time;
    private String smallCoverUrl;
    private String smallHeaderUrl;
    /**
     * transient, so Java serialization of this Serializable class leaves it out. A deserialized
     * copy has a null htmlCaption and must rebuild it from caption.
     */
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

    public void setEntityType(int entityType) {
        this.entityType = entityType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getSummary() {
        return summary;
    }

    public String getRecommendDesc() {
        return recommendDesc;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getAndroidPackageName() {
        return androidPackageName;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getNotificationIcon() {
        return notificationIcon;
    }

    public double getScore() {
        return score;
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

    public int getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public int getReviewNum() {
        return reviewNum;
    }

    public void setReviewNum(int reviewNum) {
        this.reviewNum = reviewNum;
    }

    public int getLaudStatus() {
        return laudStatus;
    }

    public void setLaudStatus(int laudStatus) {
        this.laudStatus = laudStatus;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public long getLaudDate() {
        return laudDate;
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

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public void setQueryMemberId(int queryMemberId) {
        this.queryMemberId = queryMemberId;
    }

    public void setMyMemberId(int myMemberId) {
        this.myMemberId = myMemberId;
    }

    public String getConvert_time() {
        return convert_time;
    }

    public void setConvert_time(String convert_time) {
        this.convert_time = convert_time;
    }

    public String getSmallCoverUrl() {
        return smallCoverUrl;
    }

    public void setSmallCoverUrl(String smallCoverUrl) {
        this.smallCoverUrl = smallCoverUrl;
    }

    public String getSmallHeaderUrl() {
        return smallHeaderUrl;
    }

    public void setSmallHeaderUrl(String smallHeaderUrl) {
        this.smallHeaderUrl = smallHeaderUrl;
    }

    public CharSequence getHtmlCaption() {
        return htmlCaption;
    }

    public void setHtmlCaption(CharSequence htmlCaption) {
        this.htmlCaption = htmlCaption;
    }

    /**
     * Types from 1024 on are mixed posts: their caption is HTML with text and media in line, and lists
     * show their summary instead.
     */
    public static boolean isMixed(int type) {
        // For example, 1024 and 1027 give true, while 1023 and any negative type give false.
        return type >= MIXED_TYPE;
    }

    public boolean isMixed() {
        return isMixed(type);
    }

    /**
     * Video posts (type 2, 1026, 1027) with media can play in a list.
     */
    public boolean canPlay() {
        // All three checks must pass. Type 2 with a null or empty mediaList gives false, type 1026
        // with one media item gives true, and type 1 gives false whatever its media.
        return isVideo(type) && mediaList != null && !mediaList.isEmpty();
    }

    /**
     * Package-private. ThemeEntity.canPlay calls it too, so changing this set of video types
     * changes both classes.
     */
    static boolean isVideo(int type) {
        return type == 2 || type == 1026 || type == 1027;
    }

    public TopicDynamicEntity getClone() {
        try {
            // TopicDynamicEntity implements Cloneable, so clone() succeeds. Only the references
            // are copied, so the clone and the original share one mediaList.
            return (TopicDynamicEntity) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
