/*
 * A floating badge with a toggle button, a jump button and a remote logo image, which slides
 * partly aside when idle. The left button expands it with a slide to the left and a fade in, after
 * which a delayed runnable collapses it again; the right button opens the current RecommendEntity
 * and collapses. expandLayout and collapseIconsLayout both flip the expanded flag and block both
 * buttons until their animation ends.
 */
package com.lordenix.android.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.models.RecommendEntity;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.NotificationJumpHelper;
import com.lordenix.android.utils.StringUtils;

public class FindFloatView extends RelativeLayout implements View.OnClickListener {
    private ImageView buttonLeft;
    private ImageView buttonRight;
    private SimpleDraweeView imageLogo;
    /**
     * Flipped, not assigned, by expandLayout and collapseIconsLayout, so it matches the position
     * only while the two calls alternate.
     */
    private boolean expanded = false;
    private RecommendEntity recommendEntity;
    /**
     * Created with no Looper argument, so it posts to the thread that built the view, normally the
     * UI thread.
     */
    private Handler handler = new Handler();
    private Runnable autoCollapse = new Runnable() {
        @Override
        public void run() {
            collapseIconsLayout();
        }
    };

    public FindFloatView(Context context, AttributeSet attr) {
        super(context, attr);
        LayoutInflater.from(context).inflate(R.layout.find_float_layout, this);

        buttonLeft = (ImageView) findViewById(R.id.button_left);
        buttonRight = (ImageView) findViewById(R.id.button_right);
        imageLogo = (SimpleDraweeView) findViewById(R.id.image_logo);

        buttonLeft.setOnClickListener(this);
        buttonRight.setOnClickListener(this);
    }


    public void updateImageLogo(String imageUrl) {
        if (!StringUtils.isEmpty(imageUrl)) {
            Uri uri = Uri.parse(StringUtils.getPicHttpUrl(imageUrl));
            imageLogo.setImageURI(uri);
        }
    }

    /**
     * The entity must be non-null because getImage is called on it; it is stored even when its
     * image is empty, so the right button still works.
     */
    public void updateFloatViewInfo(RecommendEntity recommendEntity) {
        this.recommendEntity = recommendEntity;

        if (!StringUtils.isEmpty(recommendEntity.getImage())) {
            Uri uri = Uri.parse(StringUtils.getPicHttpUrl(recommendEntity.getImage()));
            imageLogo.setImageURI(uri);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_left:
                if (!expanded) {
                    expandLayout();
                }else {
                    collapseIconsLayout();
                    // Removing the pending auto-collapse after a manual collapse keeps the
                    // runnable from flipping expanded a second time.
                    handler.removeCallbacks(autoCollapse);
                }
                break;
            case R.id.button_right:
                if (recommendEntity != null) {
                    NotificationJumpHelper.jumpToEntity(getContext(), recommendEntity.getEntityType(),
                            recommendEntity.getID(), recommendEntity.getTitle(), recommendEntity.getUrl(), false);
                    collapseIconsLayout();
                    handler.removeCallbacks(autoCollapse);
                }
                break;
        }
    }

    private void expandLayout() {
        // Both buttons stay unclickable for the 300 ms animation, so a second tap cannot start an
        // overlapping one.
        buttonLeft.setClickable(false);
        buttonRight.setClickable(false);
        expanded = !expanded;

        // Three values give keyframes at 0, 0.5 and 1, so the view holds still for the first 150
        // ms and then moves to -100 (through DisplayUtils.dip2px) in the last 150 ms.
        ObjectAnimator animatorTranslation = ObjectAnimator.ofFloat(this, "translationX",
                0f, 0f, DisplayUtils.dip2px(getContext(), -100f));

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.5f, 1);

        AnimatorSet animation = new AnimatorSet();
        animation.play(animatorTranslation).with(alphaAnimator);
        animation.setDuration(300);
        animation.start();
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                buttonLeft.setClickable(true);
                buttonRight.setClickable(true);
                // Schedules the collapse 3000 ms after the expand finishes, unless a click removes
                // it first.
                handler.postDelayed(autoCollapse, 3000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void collapseIconsLayout() {
        buttonLeft.setClickable(false);
        buttonRight.setClickable(false);

        expanded = !expanded;

        // Mirrors the expand keyframes: it holds at the shifted position for 150 ms, then returns
        // to 0 while alpha drops from 1 to 0.5.
        ObjectAnimator animatorTranslation = ObjectAnimator.ofFloat(this, "translationX",
                DisplayUtils.dip2px(getContext(), -100f), DisplayUtils.dip2px(getContext(), -100f), 0f);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.5f);

        AnimatorSet animation = new AnimatorSet();
        animation.play(animatorTranslation).with(alphaAnimator);
        animation.setDuration(300);
        animation.start();
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // No new auto-collapse is posted here, so the view stays collapsed until the next
                // left-button tap.
                buttonLeft.setClickable(true);
                buttonRight.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
