/*
 * Bridges scroll-driven play, pause and stop requests to list items. Each call looks up the item
 * view for a position, reads its tag as a PlayableViewHolder and forwards the request. Here the
 * lookup returns null, so every call does nothing unless a subclass overrides
 * getRecyleItemInPosition.
 */
package com.lordenix.android.media;

import android.view.View;

import com.lordenix.android.application.Constants;
import com.lordenix.android.utils.L;

/**
 * 滑动播放控制器，主要应用于recyclerview里的视频item播放自动控制，实现recyclerview中视频自动开始停止播放功能
 */

public class VideoController implements VideoScrollListener.VideoPlayInterface {

    protected View getRecyleItemInPosition(int position){
        return null;
    }

    @Override
    public void stopItem(int position) {
        View itemView = getRecyleItemInPosition(position);
        if (itemView != null) {
            L.d("video","%%stop item. " + position);
            // The view's tag must hold a PlayableViewHolder; a null tag is skipped.
            PlayableViewHolder holder = ((PlayableViewHolder) itemView.getTag());
            if( holder != null)
            	holder.stopVideo();
        }
    }

    @Override
    public void pauseItem(int position) {
        View itemView = getRecyleItemInPosition(position);
        if (itemView != null) {
            L.d("video","%%pause item. " + position);
            PlayableViewHolder holder = ((PlayableViewHolder) itemView.getTag());
            if( holder != null)
                holder.pauseVideo();
        }
    }

    @Override
    public void playItem(int position) {
        View itemView = getRecyleItemInPosition(position);
        if (itemView != null) {
            L.d("video","%%play item. " + position);
            PlayableViewHolder holder = ((PlayableViewHolder) itemView.getTag());
            if( holder != null)
            	holder.playAllNetVideo(Constants.VIDEO_CACHE_IN_LIST);
        }
    }

    @Override
    public boolean isTopOutsideScreen(int position) {
        return true;
    }
}
