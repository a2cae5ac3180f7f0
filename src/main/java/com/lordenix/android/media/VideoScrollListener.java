/*
 * Auto-plays videos in a RecyclerView backed by a LinearLayoutManager when scrolling comes to
 * rest. At idle, it picks the first completely visible item, or the last item when the list is
 * scrolled to the bottom. Through VideoPlayInterface it pauses the old item, stops the previously
 * paused one and plays the new one. It records the playing and paused positions so that reset,
 * pauseCurrent and replayCurrent can act on them from outside the scroll callbacks.
 */
package com.lordenix.android.media;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lordenix.android.utils.L;

/**
 * scroll listener for play all video view in a list/card/grid recycler view
 * the first completely visible video will play automatically; the previously playing video will be paused
 * enable this class:
 * 1, set VideoPlayInterface on creating recycler view
 * 2, add this class's instance as scroll listener for recyclerview
 */
public class VideoScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Implemented by the list owner. isTopOutsideScreen reports whether the item's top edge has
     * left the visible area.
     */
    public interface VideoPlayInterface {
        void playItem(int position);
        void pauseItem(int position);
        void stopItem(int poisition);
        boolean isTopOutsideScreen(int poisition);
    }

    VideoPlayInterface controller;

    // current playing item position; play first item by default
    int playingPosition = 0;
    /**
     * The last item paused by a switch. It is stopped on the next switch, unless it is the one
     * becoming first.
     */
    int pausePosition = 0;
    int stopPosition = 0;

    public VideoScrollListener(VideoPlayInterface playController) {
        this.controller = playController;
    }

    public void setVideoPlayInterface(VideoPlayInterface playController) {
        this.controller = playController;
    }

    /**
     * reset playing video, when exit or enter this card view
     */
    public void reset() {
        if (controller != null) {
            L.d("video", " reset");
            controller.stopItem(playingPosition);
            controller.stopItem(pausePosition);
            playingPosition = 0;
            stopPosition =0;
            pausePosition = 0;
        }
    }

    /**
     * Stops the playing item and remembers it in pausePosition, so that replayCurrent plays the
     * same item again.
     */
    public void pauseCurrent() {
        if (controller != null) {
            L.d("video", " pauseCurrent");
            controller.stopItem(playingPosition);
            pausePosition = playingPosition;
            stopPosition = pausePosition;
        }
    }

    public void replayCurrent() {
        if (controller != null) {
            L.d("video", " replayCurrent");
            controller.playItem(pausePosition);
            playingPosition = pausePosition;
        }
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    /**
     * initially play first video
     */
    public void playFirstVideo() {
        if (controller != null) {
            L.d("video", " play first video");
            controller.playItem(0);
            playingPosition = 0;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if(newState == RecyclerView.SCROLL_STATE_IDLE){

            // The cast needs a LinearLayoutManager or a subclass such as GridLayoutManager; any
            // other layout manager throws ClassCastException.
            LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

            // Returns -1 when no item is fully visible, and the check below then skips any switch.
            int first = layoutManager.findFirstCompletelyVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            int totalItemCount = layoutManager.getItemCount();
            // True when the last item is at least partly visible, so the final video plays even if
            // it can never be first fully visible.
            boolean isBottom = last == totalItemCount -1;


            if (controller != null && first != -1 && first != playingPosition && first != playingPosition){
                // Only one earlier paused video stays paused at a time. The older one is stopped,
                // unless it is about to play again.
                if (pausePosition != first) {
                    controller.stopItem(pausePosition);
                    stopPosition = pausePosition;
                }

                if (isBottom && playingPosition != last) {
                    L.d("video", " play last video");
                    controller.pauseItem(playingPosition);
                    pausePosition = playingPosition;

                    controller.playItem(last);
                    playingPosition = last;
                } else if (controller.isTopOutsideScreen(playingPosition)){
                    controller.pauseItem(playingPosition);
                    pausePosition = playingPosition;
                    controller.playItem(first);
                    playingPosition = first;
                }
            }
        }
    }
}
