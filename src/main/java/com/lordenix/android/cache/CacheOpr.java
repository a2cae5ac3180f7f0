/*
 * Loads or stores a cached list, by the cache's own key or by member id and extra.
 */
package com.lordenix.android.cache;

import java.util.List;

public interface CacheOpr<E>{
    void getCache();
    void getCache(int queryMemberId, int extra);
    void saveCache(List<E> lists);
    void saveCache(List<E> lists, int queryMemberId, int extra);
}
