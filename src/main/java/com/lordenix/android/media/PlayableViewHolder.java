/*
 * Contract for list item holders to stop, pause or start network video, which VideoController
 * calls.
 */
package com.lordenix.android.media;

/**
 * 
 *@ClassName: PlayableViewHolder
 *@Description: TODO(用于养成规范，限制item使用的视频控件中的方法为stopVideo,pauseVideo,playAllNetVideo三个)
 *
 */
public interface PlayableViewHolder {
    void pauseVideo();
    void playAllNetVideo(boolean autoPlay);
    void stopVideo();
}
