/*
 * Wraps a platform Animator behind a small interface, so callers of ViewAnimationUtils get the
 * same type whichever reveal was built. Each method passes straight through to the wrapped
 * animator, and addListener adapts the platform callbacks to the argument-free AnimatorListener.
 */
package com.lordenix.android.widgets.circualreveal.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.animation.Interpolator;

/**
 * A circular reveal made by {@link ViewAnimationUtils}, the same on every API level.
 */
public class SupportAnimator {

    private final Animator mAnimator;

    /**
     * Package-private: instances come from ViewAnimationUtils in the same package.
     */
    SupportAnimator(Animator animator) {
        mAnimator = animator;
    }

    public void start() {
        mAnimator.start();
    }

    /**
     * Milliseconds; on the RevealFrameLayout path it sets how long the radius takes to grow.
     */
    public void setDuration(int duration) {
        mAnimator.setDuration(duration);
    }

    public void setInterpolator(Interpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
    }

    public void addListener(final AnimatorListener listener) {
        // Each call adds a new adapter, so a listener added twice hears every event twice;
        // listener is called with no null check.
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat();
            }
        });
    }

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    /**
     * A listener that does nothing; override what is needed.
     */
    public static abstract class SimpleAnimatorListener implements AnimatorListener {
        @Override
        public void onAnimationStart() {
        }

        @Override
        public void onAnimationEnd() {
        }

        @Override
        public void onAnimationCancel() {
        }

        @Override
        public void onAnimationRepeat() {
        }
    }
}
