/*
 * Static holder for home-screen channel data and two flags, shared across the process;
 * dealCircleTitle rewrites each item's title in place through UserUtil.dealCircleTitle and skips
 * null or empty lists.
 */
package com.lordenix.android.utils;

import com.lordenix.android.models.ChannelItem;

import java.util.List;

public class HomeDataHolder {
    public static List<ChannelItem> data;
    public static boolean ifShowLoginDialog = false;
    public static boolean ifHasGetDataSuccess = false;

    public static void dealCircleTitle(List<ChannelItem> da) {
        if (da != null && da.size() > 0) {
            for (ChannelItem item : da) {
                item.setTitle(UserUtil.dealCircleTitle(item.getTitle()));
            }
        }
    }
}
