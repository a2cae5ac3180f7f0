package com.lordenix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lordenix.android.models.Promotion;
import com.lordenix.android.widgets.PosterDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The promotions (activity pages) that the chosen list loads: the current list, the poster shown
 * for the newest one, and the state of its red point.
 */
public class PromotionUtils {

    /** The promotions of the last chosen-list load, newest first. */
    public static List<Promotion> promotions = new ArrayList<>();
    /** True once the chosen list has loaded the promotions. */
    public static boolean PROMOTION_INITED = false;

    /** A forced red point comes back this long after the member last opened the promotion. */
    private static final long RED_POINT_SHOW_INTERVAL = 24 * 60 * 60 * 1000L;
    private static final String RED_POINT_TIME = "promotion_red_point_time_";

    /** The promotion whose poster was shown in this run; each poster shows once per run. */
    private static int shownPosterId = -1;

    /** The id of the current promotion, 0 when there is none. */
    public static int getPromotionId() {
        return promotions.isEmpty() ? 0 : promotions.get(0).getActivityId();
    }

    /**
     * Shows the poster of the newest promotion to a logged-in member, unless it has no poster,
     * was shown in this run already, or the member has opened that promotion.
     */
    public static void showPromotionDialog(Activity activity) {
        if (activity == null || activity.isFinishing() || promotions.isEmpty() || !UserUtil.isLogin()) {
            return;
        }
        Promotion promotion = promotions.get(0);
        if (TextUtils.isEmpty(promotion.getImageUrl()) || promotion.getActivityId() == shownPosterId
                || isOpened(promotion.getActivityId())) {
            return;
        }
        shownPosterId = promotion.getActivityId();
        PosterDialog dialog = new PosterDialog(activity);
        dialog.setupPromotion(promotion);
        dialog.show();
    }

    /** Promotions are for members, so the poster waits for the login. */
    public static void showPromotionAfterLogin(Activity activity) {
        showPromotionDialog(activity);
    }

    /** Stores the promotion's state (e.g. that the member opened it) in place of the stored one. */
    public static void savePromotionState(Promotion promotion) {
        for (Promotion stored : Promotion.listAll(Promotion.class)) {
            if (stored.getActivityId() == promotion.getActivityId()) {
                stored.delete();
            }
        }
        promotion.save();
    }

    /** Remembers when the member opened a promotion with a forced red point. */
    public static void savePromotionLastRedPointTime(Context context, int activityId) {
        SPUtils.put(context, RED_POINT_TIME + activityId, System.currentTimeMillis());
    }

    /** True when the red point of the promotion should show again. */
    public static boolean isRedPointShowTimeExpired(Context context, int activityId) {
        long last = (Long) SPUtils.get(context, RED_POINT_TIME + activityId, 0L);
        return System.currentTimeMillis() - last > RED_POINT_SHOW_INTERVAL;
    }

    private static boolean isOpened(int activityId) {
        for (Promotion stored : Promotion.listAll(Promotion.class)) {
            if (stored.getActivityId() == activityId && stored.isActive()) {
                return true;
            }
        }
        return false;
    }
}
