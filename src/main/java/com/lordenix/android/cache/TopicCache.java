/*
 * Caches dynamic lists in two layers: a static SparseArray keyed by topic id, shared by every
 * instance and subclass, and database rows of the dynamic entity. Per-topic reads check memory and
 * fall back to a database load of rows with extra 0, which refills memory. Per-topic writes update
 * memory and replace those rows in the background. Lists keyed by member id and extra skip memory
 * and go straight to the database. Background work runs on one static three-thread pool that
 * ThemeCache uses too.
 */
package com.lordenix.android.cache;

import android.content.Context;
import android.util.SparseArray;

import com.lordenix.android.models.MediaItem;
import com.lordenix.android.models.TopicDynamicEntity;
import com.lordenix.android.utils.JsonUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.SPUtils;
import com.lordenix.android.utils.TimeUtils;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TopicCache implements CacheOpr<TopicDynamicEntity> {

    /**
     * WHERE1 and WHERE2 select a topic's own list, always with extra 0 in this class; WHERE4
     * selects lists stored by member id and extra. The limit in WHERE2 caps loads at ten rows.
     */
    protected static final String WHERE1 = "topicId = ? and extra = ?";
    protected static final String WHERE2 = "topicId = ? and extra = ?  limit 0, 10 ";
    protected static final String WHERE3 = "topicId = ? and dynamicId = ?";
    protected static final String WHERE4 = "queryMemberId = ? and extra = ?";
    //缓存在内存中
    static SparseArray<List<TopicDynamicEntity>> topicMap = new SparseArray<>();
    public static BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(3);
    /**
     * Exactly three threads with a bounded queue of three; when all threads are busy and the queue
     * is full, CallerRunsPolicy makes the submitting thread run the task itself, so a burst of
     * loads or saves can block the caller.
     */
    public static ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 1, TimeUnit.MINUTES, queue, new ThreadPoolExecutor.CallerRunsPolicy());
    AfterCache afterCache;
    int mTopicId;

    /**
     * 构造
     * @param listener  查询成功后要执行的动作
     * @param topicId 主题id
     */
    public TopicCache(AfterCache listener, int topicId) {
        afterCache = listener;
        mTopicId = topicId;
    }

    /**清空队列并关闭线程池*/
    public static void shutDown(){
        // Queued tasks are dropped and running ones finish. Afterwards CallerRunsPolicy discards
        // each new task, so later database loads never notify their listener and later saves are
        // not written.
        queue.clear();
        executor.shutdown();
    }

    /**清空列表*/
    public static void clearCache(){
        // Only pending tasks are dropped; the memory map and database rows stay as they are, and
        // running tasks continue.
        queue.clear();
    }

    /**
     * 获取缓存中的数据
     */
    @Override
    public void getCache() {
        List<TopicDynamicEntity> list;
        synchronized (topicMap) {
            list = topicMap.get(mTopicId);
        }
        // An empty list counts as a miss. Because ChosenCache shares topicMap, a chosen cache and
        // a topic cache with the same id read and overwrite the same entry.
        if(list != null && list.size() != 0){
            if (afterCache != null) {
                afterCache.onGetCache(mTopicId,list);
            }
            L.d("cache","get cache from map. topic id:" +mTopicId);
        }else{
            // getCachedFromDB is overridable, so a subclass such as ChosenCache runs its own query
            // here.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    getCachedFromDB(mTopicId);
                }
            });
        }
    }

    @Override
    public void getCache(final int queryMemberId, final int extra) {
        // Member lists have no memory layer: each call queues a database load, even when repeated.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                getCachedFromDB(queryMemberId, extra);
            }
        });
    }

    /**
     * 保存的该动态的集合缓存
     * @param list 要保存的列表
     */
    @Override
    public void saveCache(final List<TopicDynamicEntity> list) {
        // A null list is ignored but an empty one is stored, which the next getCache treats as a
        // miss and reloads from the database.
        if(list != null){
            //保存到内存
            synchronized (topicMap) {
                topicMap.put(mTopicId, list);
            }
            //保存到缓存
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    saveListToDB(list, true);
                }
            });
        }
    }


    /**
     * 按查询的id和extra保存该内容
     */
    @Override
    public void saveCache(final List<TopicDynamicEntity> list,final int queryMemberId, final int extra) {
        // Null or empty lists are ignored, so an empty result never clears the rows already stored
        // for that member and extra.
        if(list != null && list.size() != 0){
            //保存到缓存
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    saveListToDB(list, true, queryMemberId, extra);
                }
            });
        }
    }

    protected void getCachedFromDB(final int queryMemberId,final int extra) {
        List<TopicDynamicEntity> lastPage = TopicDynamicEntity.find(TopicDynamicEntity.class, WHERE4,
        String.valueOf(queryMemberId), String.valueOf(extra));
        if(lastPage !=null && !lastPage.isEmpty()) {
            // Entries with ID 0 or type 3 get no parsed media list; the others decode their JSON
            // media column.
            for (TopicDynamicEntity dy : lastPage) {
                if(dy.getID() != 0 && dy.getType() != 3) {
                    List<MediaItem> mediaItems = JsonUtil.readJsonArray(dy.getMediaListJsonString(), MediaItem.class);
                    dy.setMediaList(mediaItems);
                }
            }
        }

        // The listener gets the member id as its id argument and is called even for an empty or
        // null result; these rows get no display time and are not kept in memory.
        if (afterCache != null) {
            afterCache.onGetCache(queryMemberId,lastPage);
        }
        L.d("cache", " get cache from db. topic id:" +queryMemberId);
    }

    /**
     * 从DB中查询缓存的内容
     */
    protected void getCachedFromDB(int topicId){
        List<TopicDynamicEntity> lastPage = TopicDynamicEntity.find(TopicDynamicEntity.class, WHERE2,
                String.valueOf(topicId), String.valueOf(0));
        // Only a non-empty result is time-formatted and put in memory under topicId; the listener
        // still hears an empty or null result, on the pool thread or on the caller's under
        // CallerRunsPolicy.
        if(lastPage !=null && !lastPage.isEmpty()) {
            for (TopicDynamicEntity dy : lastPage) {
                if(dy.getID() != 0 && dy.getType() != 3) {
                    List<MediaItem> mediaItems = JsonUtil.readJsonArray(dy.getMediaListJsonString(), MediaItem.class);
                    dy.setMediaList(mediaItems);
                }
            }
            formatTime(lastPage);
            synchronized (topicMap) {
                topicMap.put(topicId, lastPage);
            }
        }

        if (afterCache != null) {
            afterCache.onGetCache(topicId,lastPage);
        }
        L.d("cache", " get cache from db. topic id:" +topicId);
    }


    protected void formatTime(List<TopicDynamicEntity> dynamics){
        for(TopicDynamicEntity dynamicEntity : dynamics){
            dynamicEntity.setConvert_time(TimeUtils.convert_before2(dynamicEntity.getCreateDate()));
        }
    }

    /**
     * 保存东各种到缓存中
     * @param discardOld 是否抛弃旧内容
     */
    protected void saveListToDB(List<TopicDynamicEntity> lists, boolean discardOld) {
        // With discardOld true, every extra-0 row of this topic is deleted before the list is
        // inserted, so at most one saved list per topic remains; false writes nothing.
        if(discardOld) {
            TopicDynamicEntity.deleteAll(TopicDynamicEntity.class, WHERE1, String.valueOf(mTopicId), String.valueOf(0));
            TopicDynamicEntity.saveInTx(lists);
            L.d("cache","save list to db. topic id:"+mTopicId);
        }
    }

    /**
     * 按queryMemberId和extra替换缓存的lists
     */
    protected void saveListToDB(List<TopicDynamicEntity> lists, boolean discardOld,int queryMemberId, int extra) {
        // Same replace rule, scoped to rows matching the member id and extra rather than the
        // topic.
        if(discardOld) {
            TopicDynamicEntity.deleteAll(TopicDynamicEntity.class, WHERE4, String.valueOf(queryMemberId), String.valueOf(extra));
            TopicDynamicEntity.saveInTx(lists);
            L.d("cache","save list to db. topic id:"+mTopicId);
        }
    }

    /******************************刷新时间*********************************/
    /**
     * 当前时间越是与更新时间之间相差是否小于了五分钟
     *  @param context 上下文
     * @param topicId topic id
     * @param ms 指定的时间
     * @return true 可以刷新, false 不可以刷新
     */
    public boolean isTopicDataExpired(Context context , int topicId, long ms){
        // Example: last refresh saved at 1,000,000 ms with ms = 1,250,000 gives span 250,000,
        // inside 300,000 (five minutes), so false; ms = 1,400,000 gives true. A null context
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

    /**
     * 保存刷新的时机
     *  @param context 上下文
     * @param topicId topic id
     * @param time 时间
     */
    public void saveRefreshTimeToShare(Context context, int topicId, long time){
        // A null context skips the write; the value is stored under the topic id as a string key.
        if(context != null){
            SPUtils.setTopicUpdateTime(context, String.valueOf(topicId),time);
        }
    }

    /**
     * 保存时间戳到shared preference
     * @param context 上下文
     * @param topicId topic id
     * @param timeStamp 时间戳
     */
    public void saveTimeStampToShare(Context context, int topicId, long timeStamp){
        if(context != null) {
            SPUtils.setTopicTimeStamp(context, String.valueOf(topicId), timeStamp);
        }
    }

    /**
     * 返回保存的时间戳
     */
    public long getTimeStamp(Context context, int topicId){
        // A null context yields 0 without reading preferences.
        if(context != null){
            return SPUtils.getTopicTimeStamp(context, String.valueOf(topicId));
        }else{
            return 0;
        }
    }

    /**
     * 保存更新关注的时间戳
     * @param context 上下文
     * @param topicId topic id
     * @param attentionStamp 更新关注时候的时间戳
     */
    public void saveAttentionStampToShare(Context context, int topicId, long attentionStamp){
        if(context != null) {
            SPUtils.setTopicAttentionTimeStamp(context, String.valueOf(topicId), attentionStamp);
        }
    }

    /**
     * 返回更新关注的时间戳
     */
    public long getAttentionStampToShare(Context context, int topicId){
        if(context != null){
            return SPUtils.getTopicAttentionTimeStamp(context, String.valueOf(topicId));
        }else{
            return 0;
        }
    }

}
