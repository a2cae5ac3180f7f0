package com.lordenix.android.widgets.circualreveal.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;

import com.lordenix.android.widgets.circualreveal.widget.RevealFrameLayout;

/**
 * Circular reveal of a view. A view inside a {@link RevealFrameLayout} is clipped to the growing
 * circle by that parent, on every Android version; any other view gets the platform's reveal,
 * which Android 5.0 and later have.
 */
public class ViewAnimationUtils {

    public static SupportAnimator createCircularReveal(final View view, final int centerX, final int centerY,
                                                       float startRadius, float endRadius) {
        if (!(view.getParent() instanceof RevealFrameLayout)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                throw new IllegalArgumentException("Before Android 5.0 the revealed view must be a child of RevealFrameLayout");
            }
            return new SupportAnimator(android.view.ViewAnimationUtils.createCircularReveal(
                    view, centerX, centerY, startRadius, endRadius));
        }
        final RevealFrameLayout parent = (RevealFrameLayout) view.getParent();
        ValueAnimator animator = ValueAnimator.ofFloat(startRadius, endRadius);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                parent.setReveal(view, centerX, centerY, (Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parent.clearReveal(view);
            }
        });
        return new SupportAnimator(animator);
    }
}
