/*
 * Keeps one topic's list of dynamic entries in step with EventBus events, on top of the
 * swipe-refresh base fragment. A newly added dynamic for the current topic goes to the head of
 * mList and is saved to the cache if one is set. After 800 ms the list scrolls to the top. Like
 * and delete events update or remove the matching entry by ID, and a delete also removes the
 * stored rows. Subclasses supply postProcess and share mList and cache with this class.
 */
package com.lordenix.android.activities.fragments;

import com.lordenix.android.cache.TopicCache;
import com.lordenix.android.models.AddDynamicResEntity;
import com.lordenix.android.models.EventBusAction;
import com.lordenix.android.models.TopicDynamicEntity;
import com.lordenix.android.utils.L;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicFragment extends BaseSwipeRefreshFragment {
    /**
     * 列表项
     */
    protected List<TopicDynamicEntity> mList = new ArrayList<>();
    TopicCache cache;


    @Override
    boolean noNeedFooter() {
        // True for zero or one item, so very short lists skip the "no more" footer.
        return mList.size() <= 1;
    }

    /**
     * greenrobot EventBus delivers onEventMainThread methods on the main thread, so the list and
     * views can be touched here directly. Events for other topics are ignored.
     */
    public void onEventMainThread(AddDynamicResEntity entity) {
        L.d("fragment", "on event thread add dynamic. topic id:" + entity.getTopicId());
        if (entity.getTopicId() == mTopicId) {
            TopicDynamicEntity copy = entity.dynamicEntity.getClone();
            mList.add(0, copy);

            // 将数据保存到缓存中
            if (cache != null)
                cache.saveCache(mList);

            notifyAdapterDataSetChanged();

            // The delay lets the adapter lay out the new row before the scroll. The view is
            // null-checked because the fragment may have lost it by then.
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (recyclerView != null) {
                                recyclerView.smoothScrollToPosition(0);
                            }

                            if (cache != null) {
                                cache.saveRefreshTimeToShare(getActivity(), mTopicId, 0L);
                            }

                            L.d("fragment", "add dynamic in current fragment. topic id:" + mTopicId);
                        }
                    }
                    , 800
            );
        }
    }

    public void onEventMainThread(EventBusAction event) {
        int topicId = event.getCircleId();

        // With mTopicId at -1, the value isChosen tests, the fragment takes events for every
        // topic.
        if (topicId == mTopicId || mTopicId == -1) {
            L.d("alike", " get alike event.  topic id:" + topicId + " current topic:" + mTopicId);

            String action = event.getAction();
            int dynamicId = event.getDynamicId();
            if(event.getAction() == null)
                return;
            if (action.equals("action_dynamic_alike")) {
                // 话题动态的点赞成功事件
                for (TopicDynamicEntity dynamicEntity: mList) {
                    if (dynamicEntity.getID() == dynamicId) {
                        int alikeNumber = event.getAlikeNumber();
                        dynamicEntity.setLaudStatus(event.getLaudStatus());
                        dynamicEntity.setGoodNum(alikeNumber);
                        L.d("alike", "dynamic topic:" + topicId + " update good num:" + alikeNumber);
                        notifyAdapterDataSetChanged();
                        recyclerView.getAdapter().notifyDataSetChanged();
                        break;
                    }
                }

            } else if (action.equals("action_delete_dynamic")) {
                // 删除一条动态
                int removeId = -1;

                // There is no break, so when IDs repeat the last match is removed, and only that
                // one entry per event.
                for (int x = 0; x < mList.size(); x++) {
                    if (mList.get(x).getID() == dynamicId) {
                        removeId = x;
                    }
                }

                if (removeId != -1) {
                    mList.remove(removeId);
                    // Stored rows are deleted only when the entry was found in mList.
                    TopicDynamicEntity.deleteAll(TopicDynamicEntity.class, "dynamicId = ?", String.valueOf(dynamicId));
                    notifyAdapterDataSetChanged();
                }
            }
        }

    }

    @Override
    void notifyAdapterDataSetChanged() {

    }

    abstract List<TopicDynamicEntity> postProcess(List<TopicDynamicEntity> list);
}
