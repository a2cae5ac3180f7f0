/*
 * Batches RecyclerView item animations. animateRemove, animateAdd and animateMove only record
 * holders in pending lists, and runPendingAnimations, which RecyclerView calls after a layout
 * pass, starts them. Started holders move into the running lists until their listener's end
 * callback takes them out. Each path that empties a list calls dispatchFinishedWhenDone, so
 * dispatchAnimationsFinished fires once isRunning finds all seven lists empty. endAnimation and
 * endAnimations cut this short by cancelling animations and resetting views.
 */
package com.lordenix.android.animator;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView item animator whose subclasses only describe how an item enters and leaves: they
 * set the starting state in preAnimateAddImpl/preAnimateRemoveImpl and run the animation in
 * animateAddImpl/animateRemoveImpl, with a DefaultAddVpaListener or DefaultRemoveVpaListener that
 * reports its end. Removals run first, then moves slide items to their new places, then additions
 * start once removals are done. Changes are not animated.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {

    /**
     * Holders waiting for runPendingAnimations; animateRemove, animateAdd or animateMove has
     * already set each one's starting state.
     */
    private final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingMoves = new ArrayList<>();
    /**
     * Additions queued behind running removals. A holder leaves this list either when the delayed
     * runnable starts it or when endAnimation finishes it first.
     */
    private final List<RecyclerView.ViewHolder> delayedAdditions = new ArrayList<>();
    /**
     * Holders whose animation has started and not yet ended; the default listeners and the move
     * listener remove them when it ends.
     */
    protected final List<RecyclerView.ViewHolder> addAnimations = new ArrayList<>();
    protected final List<RecyclerView.ViewHolder> removeAnimations = new ArrayList<>();
    protected final List<RecyclerView.ViewHolder> moveAnimations = new ArrayList<>();

    /**
     * Hook run before a removal is queued; the default changes nothing.
     */
    protected void preAnimateRemoveImpl(RecyclerView.ViewHolder holder) {
    }

    /**
     * Hook run before an addition is queued, where a subclass puts the view into the state it will
     * animate from.
     */
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
    }

    /**
     * Must start the view's animation with a DefaultRemoveVpaListener or a listener doing the
     * same; otherwise the holder never leaves removeAnimations and isRunning stays true.
     */
    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

    /**
     * Same contract as animateRemoveImpl, with DefaultAddVpaListener and addAnimations.
     */
    protected abstract void animateAddImpl(RecyclerView.ViewHolder holder);

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Finishing any earlier animation first keeps a holder from sitting in two lists at once.
        endAnimation(holder);
        preAnimateRemoveImpl(holder);
        pendingRemovals.add(holder);
        // Returning true asks RecyclerView to call runPendingAnimations later.
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        preAnimateAddImpl(holder);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // Adds any translation left over from an interrupted move, so the slide starts where the
        // view is drawn. A view at fromY 100 with translationY -20 is treated as starting at 80.
        fromX += (int) ViewCompat.getTranslationX(view);
        fromY += (int) ViewCompat.getTranslationY(view);
        endAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        // Nothing to animate: the move is reported finished at once, and false tells RecyclerView
        // that no run is needed.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        // Shifts the view back to its old spot, and animating the translation to 0 later slides it
        // into the new layout position. With fromY 80 and toY 200, deltaY is 120 and the view
        // starts at translationY -120.
        ViewCompat.setTranslationX(view, -deltaX);
        ViewCompat.setTranslationY(view, -deltaY);
        pendingMoves.add(holder);
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromX, int fromY, int toX, int toY) {
        // An item kept in the same holder only moves; separate old and new holders are finished at
        // once without a change animation.
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY);
        }
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // Recorded before the list is cleared, to decide whether additions wait for the removals.
        boolean removals = !pendingRemovals.isEmpty();
        for (RecyclerView.ViewHolder holder : pendingRemovals) {
            removeAnimations.add(holder);
            animateRemoveImpl(holder);
        }
        pendingRemovals.clear();
        for (final RecyclerView.ViewHolder holder : pendingMoves) {
            moveAnimations.add(holder);
            // Each move animates its translation back to 0 over the move duration, undoing the
            // offset animateMove set.
            ViewCompat.animate(holder.itemView).translationX(0).translationY(0)
                    .setDuration(getMoveDuration())
                    .setListener(new VpaListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            dispatchMoveStarting(holder);
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            // A cancelled move still lands at its layout position.
                            ViewCompat.setTranslationX(view, 0);
                            ViewCompat.setTranslationY(view, 0);
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            // Clears the listener so a later animation on the same recycled view
                            // does not fire this holder's callbacks.
                            ViewCompat.animate(view).setListener(null);
                            dispatchMoveFinished(holder);
                            moveAnimations.remove(holder);
                            dispatchFinishedWhenDone();
                        }
                    }).start();
        }
        pendingMoves.clear();
        if (!pendingAdditions.isEmpty()) {
            // A copy, because pendingAdditions is cleared right away and may fill again before the
            // runnable runs.
            final List<RecyclerView.ViewHolder> additions = new ArrayList<>(pendingAdditions);
            delayedAdditions.addAll(additions);
            pendingAdditions.clear();
            Runnable adder = new Runnable() {
                @Override
                public void run() {
                    for (RecyclerView.ViewHolder holder : additions) {
                        // Skips holders that endAnimation already finished while the additions
                        // waited, so none is reported twice.
                        if (!delayedAdditions.remove(holder)) {
                            continue;
                        }
                        addAnimations.add(holder);
                        animateAddImpl(holder);
                    }
                }
            };
            if (removals) {
                // Additions start one remove duration later, posted on the first added view; with
                // a 120 ms remove duration, new items appear 120 ms after the removals begin.
                ViewCompat.postOnAnimationDelayed(additions.get(0).itemView, adder, getRemoveDuration());
            } else {
                adder.run();
            }
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        // Stops whatever is running on the view; the checks below decide which finish event the
        // holder still needs.
        ViewCompat.animate(view).cancel();
        // A pending move never started, so its offset is undone and it is reported finished.
        if (pendingMoves.remove(holder)) {
            ViewCompat.setTranslationX(view, 0);
            ViewCompat.setTranslationY(view, 0);
            dispatchMoveFinished(holder);
        }
        if (pendingRemovals.remove(holder)) {
            clear(view);
            dispatchRemoveFinished(holder);
        }
        // Covers both additions not yet scheduled and those waiting behind removals.
        if (pendingAdditions.remove(holder) || delayedAdditions.remove(holder)) {
            clear(view);
            dispatchAddFinished(holder);
        }
        // Reports the whole batch finished if this was the last holder.
        dispatchFinishedWhenDone();
    }

    @Override
    public boolean isRunning() {
        // True while any holder is pending, waiting behind removals or running.
        return !pendingAdditions.isEmpty() || !pendingRemovals.isEmpty() || !pendingMoves.isEmpty()
                || !delayedAdditions.isEmpty()
                || !addAnimations.isEmpty() || !removeAnimations.isEmpty() || !moveAnimations.isEmpty();
    }

    @Override
    public void endAnimations() {
        // Walks copies, because endAnimation removes holders from the lists being iterated.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingMoves)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemovals)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdditions)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(delayedAdditions)) {
            endAnimation(holder);
        }
        List<RecyclerView.ViewHolder> running = new ArrayList<>(addAnimations);
        running.addAll(removeAnimations);
        running.addAll(moveAnimations);
        for (RecyclerView.ViewHolder holder : running) {
            // Running animations are only cancelled here; their listeners' cancel callbacks reset
            // the views.
            ViewCompat.animate(holder.itemView).cancel();
        }
        // Reports the batch over at once instead of waiting for end callbacks.
        dispatchAnimationsFinished();
    }

    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Resting state of a reused item view: full alpha and scale, with no translation or rotation.
     */
    private static void clear(View view) {
        ViewCompat.setAlpha(view, 1);
        ViewCompat.setScaleX(view, 1);
        ViewCompat.setScaleY(view, 1);
        ViewCompat.setTranslationX(view, 0);
        ViewCompat.setTranslationY(view, 0);
        ViewCompat.setRotation(view, 0);
    }

    /**
     * No-op base, so each listener overrides only the callbacks it needs.
     */
    static class VpaListener implements ViewPropertyAnimatorListener {
        @Override
        public void onAnimationStart(View view) {
        }

        @Override
        public void onAnimationEnd(View view) {
        }

        @Override
        public void onAnimationCancel(View view) {
        }
    }

    /**
     * Reports the start and end of an add animation; a cancelled one leaves the item as it rests.
     */
    protected class DefaultAddVpaListener extends VpaListener {
        private final RecyclerView.ViewHolder holder;

        public DefaultAddVpaListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchAddStarting(holder);
        }

        @Override
        public void onAnimationCancel(View view) {
            clear(view);
        }

        @Override
        public void onAnimationEnd(View view) {
            clear(view);
            // Detached so the recycled view's next animation does not report this holder.
            ViewCompat.animate(view).setListener(null);
            dispatchAddFinished(holder);
            addAnimations.remove(holder);
            dispatchFinishedWhenDone();
        }
    }

    /**
     * Reports the start and end of a remove animation; the view is reset for reuse either way.
     */
    protected class DefaultRemoveVpaListener extends VpaListener {
        private final RecyclerView.ViewHolder holder;

        public DefaultRemoveVpaListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchRemoveStarting(holder);
        }

        @Override
        public void onAnimationCancel(View view) {
            clear(view);
        }

        @Override
        public void onAnimationEnd(View view) {
            clear(view);
            // Detached for the same reason as in the add listener.
            ViewCompat.animate(view).setListener(null);
            dispatchRemoveFinished(holder);
            removeAnimations.remove(holder);
            dispatchFinishedWhenDone();
        }
    }
}
