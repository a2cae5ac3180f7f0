/*
 * Replaces the database layer of TopicCache with one shared set of rows marked extra = 1. It keeps
 * the inherited memory map, executor and getCache or saveCache flow. A memory miss in getCache
 * runs this load on the pool. Any rows found are stored in topicMap under the requested topic id
 * and passed to the listener.
 */
package com.lordenix.android.cache;

import com.lordenix.android.models.MediaItem;
import com.lordenix.android.models.TopicDynamicEntity;
import com.lordenix.android.utils.JsonUtil;
import com.lordenix.android.utils.L;

import java.util.List;

public class ChosenCache extends TopicCache {

    protected static final String WHERE1 = "extra = ?";
    protected static final String WHERE2 = "dynamicId = ?  and extra = ?";
    protected static final String WHERE3 = "extra = ?";
    //缓存个数
    protected static int CACHE_NUM = 20;
    /**
     * 构造
     * @param listener  查询成功后要执行的动作
     * @param topicId 主题id
     */
    public ChosenCache(AfterCache listener, int topicId) {
        super(listener, topicId);
    }

    /**
     * 从DB中查询缓存的内容
     */
    @Override
    protected void getCachedFromDB(int topicId){
        // topicId is not part of the query, so every instance reads the same rows and the id only
        // picks the map key.
        List<TopicDynamicEntity> lastPage = TopicDynamicEntity.find(TopicDynamicEntity.class, WHERE1,
                String.valueOf(1));
        if(lastPage !=null && !lastPage.isEmpty()) {
            for (TopicDynamicEntity dy : lastPage) {
                if(dy.getID() != 0 && dy.getType() != 3) {
                    List<MediaItem> mediaItems = JsonUtil.readJsonArray(dy.getMediaListJsonString(), MediaItem.class);
                    dy.setMediaList(mediaItems);
                }
            }
            synchronized (topicMap) {
                topicMap.put(topicId, lastPage);
            }
        }

        afterCache.onGetCache(topicId,lastPage);
        L.d("cache", " get cache from db. topic id:" + topicId);
    }

    /**
     * 保存东各种到缓存中
     * @param discardOld 是否抛弃旧内容
     */
    @Override
    protected void saveListToDB(final List<TopicDynamicEntity> lists, boolean discardOld) {
        // The whole extra = 1 set is replaced, whatever topic id this instance holds; with
        // discardOld false nothing is written.
        if(discardOld){
            TopicDynamicEntity.deleteAll(TopicDynamicEntity.class, WHERE1, String.valueOf(1));
            TopicDynamicEntity.saveInTx(lists);
        }
    }
}
