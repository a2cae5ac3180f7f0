/*
 * Receives the list a cache lookup produced, keyed by the id it was loaded for.
 */
package com.lordenix.android.cache;

import java.util.List;

public interface AfterCache<E> {
    void onGetCache(int topicId, List<E> lists);
    void onSaveCache();
}
