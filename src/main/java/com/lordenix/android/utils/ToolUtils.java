package com.lordenix.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.models.GameServerEntity;
import com.lordenix.android.widgets.PublicDailog;

import java.io.File;
import java.util.List;
import java.util.Random;

/**
 * Screen helpers shared by many screens: sizes, the loading dialog and spinners, placeholder and
 * vote colours, and a few lookups.
 */
public class ToolUtils {

    private static final Random RANDOM = new Random();

    private static final int[] COLOR_BG = {R.color.placeholder_bg_1, R.color.placeholder_bg_2,
            R.color.placeholder_bg_3, R.color.placeholder_bg_4};

    /** Pairs of {the voted option's bar, the other options' bars}. */
    private static final int[][] VOTE_COLOR_BG = {
            {R.color.vote_chosen_1, R.color.vote_other_1},
            {R.color.vote_chosen_2, R.color.vote_other_2},
            {R.color.vote_chosen_3, R.color.vote_other_3}};

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /** Shows the loading dialog, made on first use; returns it for the later dismiss. */
    public static Dialog showProgressDialog(Context context, Dialog dialog) {
        if (dialog == null) {
            dialog = PublicDailog.createLoadingDialog(context);
        }
        if (dialog != null && !dialog.isShowing()
                && !(context instanceof Activity && ((Activity) context).isFinishing())) {
            dialog.show();
        }
        return dialog;
    }

    public static void dismissProgressDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** The name of a game server from the cached server list; "" when it is not cached. */
    public static String getServerName(int serverCode) {
        List<GameServerEntity> servers = GameServerEntity.listAll(GameServerEntity.class);
        for (GameServerEntity server : servers) {
            if (server.getServerCode() == serverCode) {
                return StringUtils.noNull(server.getName());
            }
        }
        return "";
    }

    /** The id of the conversation between two members, the same from either side: "3_8". */
    public static String getConversationId(int memberId1, int memberId2) {
        return Math.min(memberId1, memberId2) + "_" + Math.max(memberId1, memberId2);
    }

    public static String formatNum(int num) {
        return StringUtils.formatPraiseCount(num);
    }

    /** A colour resource for a picture that is still loading. */
    public static int getColorBg() {
        return COLOR_BG[RANDOM.nextInt(COLOR_BG.length)];
    }

    /** Colour resources for a vote's bars: {voted option, other options}. */
    public static int[] getVoteColorBg() {
        return VOTE_COLOR_BG[RANDOM.nextInt(VOTE_COLOR_BG.length)];
    }

    /** The find tab's votes are drawn in its blue. */
    public static int[] getFindVoteColorBg() {
        return new int[]{R.color.find_vote_chosen, R.color.find_vote_other};
    }

    public static void setDefaultAvatar(SimpleDraweeView avatar, Context context) {
        avatar.setImageURI(StringUtils.getResourceUri(R.mipmap.default_avatar, context.getPackageName()));
    }

    /** Shows the spinner and runs it: an animation-list plays, any other picture turns. */
    public static void startAnimation(ImageView view) {
        view.setVisibility(View.VISIBLE);
        Drawable drawable = view.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        } else {
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            view.startAnimation(rotate);
        }
    }

    public static void startAnimation(ImageView view, int drawableId) {
        view.setImageResource(drawableId);
        startAnimation(view);
    }

    /** Stops the spinner and hides it. */
    public static void stopAnimation(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        view.clearAnimation();
        view.setVisibility(View.GONE);
    }

    /** Limits the field to maxLength, a Chinese character counting as two. */
    public static void editTextLengthFilter(Context context, EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new StringUtils.EditTextLengthFilter(maxLength)});
    }

    public static void delFile(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
