/*
 * Drives autoplay for video items in a RecyclerView. Each time scrolling stops, it compares the
 * first completely visible item and the last visible item with the remembered playing position,
 * then tells a VideoPlayInterface which items to stop, pause or play. The playing, paused and
 * stopped positions are the shared state; reset, pauseCurrent, replayCurrent and playFirstVideo
 * also change them. Nothing happens while the controller is null.
 */
package com.lordenix.android.media;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lordenix.android.utils.L;

/**
 * 
 * @ClassName: HeaderVideoScrollListener
 * @Description: 列表滑动到底部时候，对可见的第一个和最后一个视频进行控制，比如静止得暂停、停止等操作
 * 
 */
public class HeaderVideoScrollListener extends RecyclerView.OnScrollListener {

	VideoPlayInterface controller;

	public HeaderVideoScrollListener(VideoPlayInterface playController) {
		this.controller = playController;
	}

	public void setVideoPlayInterface(VideoPlayInterface playController) {
		this.controller = playController;
	}
	
	public interface VideoPlayInterface {
		boolean isTopOutsideScreen(int position);
		void playItem(int position);

		void pauseItem(int position);

		void stopItem(int position);
	}

	/**
	 * All three start at 0, so item 0 counts as playing until another item plays.
	 */
	int playingPosition = 0;
	int pausePosition = 0;
	int stopPosition = 0;

	// 初始化
	public void reset() {
		if (controller != null) {
			controller.stopItem(playingPosition);
			controller.stopItem(pausePosition);
			playingPosition = 0;
			stopPosition = 0;
			pausePosition = 0;
			L.d("video", " reset");
		}
	}
	
	public void pauseCurrent(){
		if (controller != null) {
			// The item is stopped, not paused, yet it is recorded as paused so replayCurrent
			// restarts the same position.
			controller.stopItem(playingPosition);
			pausePosition = stopPosition = playingPosition;
			L.d("video", " pauseCurrent");
		}
	}
	
	public void replayCurrent(){
		if (controller != null) {
			controller.playItem(pausePosition);
			playingPosition = pausePosition;
			L.d("video", " replayCurrent");
		}
	}
	
	public int getPlayingPosition(){
		return playingPosition;
	}
	
	/**
	 * 
	* @Title: playFirstVideo 
	* @Description: 播放第一个视频
	 */
	public void playFirstVideo(){
		if (controller != null) {
			controller.playItem(0);
			playingPosition = 0;
			L.d("video", " play first video");
		}
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);

		if (newState == RecyclerView.SCROLL_STATE_IDLE){
			LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			// The cast requires a LinearLayoutManager; a result of -1 means no item is fully
			// visible, and the handoff below is skipped.
			int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
			int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
			int totalItemCount = layoutManager.getItemCount();

			boolean isBottom = lastVisibleItem == totalItemCount - 1 ? true : false;
			if (controller != null && firstVisibleItem != -1) {
				//如果从头开始，或者动了一个距离,
				if (firstVisibleItem != playingPosition
						&& firstVisibleItem != playingPosition ) {

					// A previously paused item is stopped unless it is the new first item.
					if (pausePosition != firstVisibleItem) {
						controller.stopItem(pausePosition);
						stopPosition = pausePosition;
					}
					
					// Bottom wins: with 10 items, last visible 9 and playing 7, item 7 is paused
					// and item 9 played. Otherwise, for example with 2 playing, 3 now first and 2
					// reported off the top, item 2 is paused and item 3 played.
					if(isBottom && playingPosition != lastVisibleItem){
						controller.pauseItem(playingPosition);
						pausePosition = playingPosition;
						controller.playItem(lastVisibleItem);
						playingPosition = lastVisibleItem;
						L.d("video"," play last video");
					}else if(controller.isTopOutsideScreen(playingPosition)){
						
						controller.pauseItem(playingPosition);
						pausePosition = playingPosition;
						controller.playItem(firstVisibleItem);
						playingPosition = firstVisibleItem;

						
					}
				}
			}

		}
	}
}
