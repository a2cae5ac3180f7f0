/*
 * RecyclerView item animator that fades removed items out over 400ms and brings added items in
 * over 500ms, fading them in while they slide up from half their height below their slot. Each pre
 * hook sets the starting state that the matching animate method moves away from, and each
 * animation gets a listener built from its holder.
 */
package com.lordenix.android.animator;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;

public class SlideInDownAnimator extends BaseItemAnimator {

    public SlideInDownAnimator() {
    }

    @Override
    protected void preAnimateRemoveImpl (RecyclerView.ViewHolder holder) {
        // Resets alpha to fully opaque so a recycled view starts the fade from 1.
        ViewCompat.setAlpha(holder.itemView, 1);
    }

    @Override
    protected void animateRemoveImpl (RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView)
                .alpha(0)
                .setDuration(400)
                .setListener(new DefaultRemoveVpaListener(holder))
                .start();
    }

    @Override
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        // Shifts the view down by half its height; a view with height 0 only fades.
        ViewCompat.setTranslationY(holder.itemView, holder.itemView.getHeight() / 2);
        ViewCompat.setAlpha(holder.itemView, 0);
    }

    @Override
    protected void animateAddImpl(RecyclerView.ViewHolder holder) {
        // Moves the view back to its laid-out position and full opacity.
        ViewCompat.animate(holder.itemView)
                .translationY(0)
                .alpha(1)
                .setDuration(500)
                .setListener(new DefaultAddVpaListener(holder))
                .start();
    }
}
