/*
 * Caches theme lists per topic id in a static SparseArray shared by every instance, backed by
 * database rows. A read checks memory first and otherwise loads from the database on the executor
 * of TopicCache, filling memory and then notifying the listener. A write updates memory at once
 * and replaces the topic's rows in the background. Shared preferences hold a per-topic refresh
 * time for a five-minute expiry check.
 */
package com.lordenix.android.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lordenix.android.models.MediaItem;
import com.lordenix.android.models.Option;
import com.lordenix.android.models.ThemeEntity;
import com.lordenix.android.utils.JsonUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.SPUtils;
import com.lordenix.android.utils.TimeUtils;

import java.util.List;

public class ThemeCache implements CacheOpr<ThemeEntity> {

    protected static final String WHERE1 = "topicId = ?";
    /**
     * The limit rides on the where clause, so a load returns at most ten rows, while deletes with
     * WHERE1 remove all of the topic's rows.
     */
    protected static final String WHERE2 = "topicId = ? limit 0, 10 ";

    /**
     * 缓存在内存
     * 每个项目帖子下面的话题id为键，list集合为形式存入内存当中
     */
    static SparseArray<List<ThemeEntity>> themeMap = new SparseArray<>();
    AfterCache afterCache;
    int mTopicId;

    public ThemeCache(AfterCache listener, int topicId) {
        afterCache = listener;
        mTopicId = topicId;
    }
    @Override
    public void getCache() {
        List<ThemeEntity> list;
        synchronized (themeMap) {
            list = themeMap.get(mTopicId);
        }
        // An empty list counts as a miss and triggers a database load; on a hit the listener runs
        // synchronously on the calling thread.
        if(list != null && list.size() != 0){
            if (afterCache != null) {
                afterCache.onGetCache(mTopicId,list);
            }
            L.d("cache","get theme cache from map. theme id:" +mTopicId);
        }else{
            // The shared pool has three threads and a queue of three; when both are full,
            // CallerRunsPolicy runs the load on this thread.
            TopicCache.executor.execute(new Runnable() {
                @Override
                public void run() {
                    getCachedFromDB(mTopicId);
                }
            });
        }
    }

    protected void getCachedFromDB(int topicId) {
        List<ThemeEntity> lastPage = ThemeEntity.find(ThemeEntity.class, WHERE2,
                String.valueOf(topicId));
        // Only a non-empty result is parsed, given display times and put in memory, so finding
        // nothing leaves later reads still missing.
        if(lastPage !=null && !lastPage.isEmpty()) {
            for (ThemeEntity theme : lastPage) {
                if(!TextUtils.isEmpty(theme.getMediaListJsonString())) {
                    List<MediaItem> mediaItems = JsonUtil.readJsonArray(theme.getMediaListJsonString(), MediaItem.class);
                    theme.setMediaList(mediaItems);
                }
                if(!TextUtils.isEmpty(theme.getOptionJsonString())){
                    List<Option> options = JsonUtil.readJsonArray(theme.getOptionJsonString(), Option.class);
                    theme.setOption(options);
                }
            }
            formatTime(lastPage);
            synchronized (themeMap) {
                themeMap.put(topicId, lastPage);
            }
        }
        // The listener also hears an empty or null result, on whichever thread ran the load.
        if (afterCache != null) {
            afterCache.onGetCache(topicId,lastPage);
        }
        L.d("cache", " get cache from db. topic id:" +topicId);
    }

    @Override
    public void getCache(int queryMemberId, int extra) {

    }

    @Override
    public void saveCache(final List<ThemeEntity> list) {
        // Memory is updated before the background write so an immediate getCache sees the new
        // list; a null list is ignored.
        if(list != null){
            synchronized (themeMap) {
                themeMap.put(mTopicId, list);
            }
            TopicCache.executor.execute(new Runnable() {
                @Override
                public void run() {
                    saveListToDB(list, true);
                }
            });
        }
    }

    @Override
    public void saveCache(List<ThemeEntity> lists, int queryMemberId, int extra) {

    }

    /**
     * Deleting before inserting keeps one saved list per topic; with discardOld false nothing is
     * written.
     */
    protected void saveListToDB(List<ThemeEntity> lists, boolean discardOld) {
        if(discardOld) {
            ThemeEntity.deleteAll(ThemeEntity.class, WHERE1, String.valueOf(mTopicId));
            ThemeEntity.saveInTx(lists);
            L.d("cache","save list to db. theme id:"+mTopicId);
        }
    }

    protected void formatTime(List<ThemeEntity> dynamics){
        for(ThemeEntity themeEntity : dynamics){
            themeEntity.setConvert_time(TimeUtils.convert_before2(themeEntity.getCreateTime()));
        }
    }
    /******************************刷新时间*********************************/
    /**
     * 保存刷新的时机
     *  @param context 上下文
     * @param topicId topic id
     * @param time 时间
     */
    public void saveRefreshTimeToShare(Context context, int topicId, long time){
        if(context != null){
            SPUtils.setTopicUpdateTime(context, String.valueOf(topicId),time);
        }
    }

    /**
     * 当前时间越是与更新时间之间相差是否小于了五分钟
     *  @param context 上下文
     * @param topicId topic id
     * @param ms 指定的时间
     * @return true 可以刷新, false 不可以刷新
     */
    public boolean isTopicDataExpired(Context context , int topicId, long ms){
        // Example: refresh saved at 1,000,000 ms and ms = 1,200,000 gives span 200,000, within
        // 300,000 (five minutes), so false; at ms = 1,400,000 it returns true. A null context
        // always yields true.
        boolean ret = true;
        if(context != null){
            long afterUpdateTime = SPUtils.getTopicUpdateTime(context, String.valueOf(topicId));
            long span = ms - afterUpdateTime;
            if(span <= 5 * 60 * 1000){
                ret = false;
            }
            L.d("cache", "topic " + topicId + " is expired ? " + ret);
        }
        return ret;
    }
}
