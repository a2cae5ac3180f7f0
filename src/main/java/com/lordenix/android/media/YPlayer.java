package com.lordenix.android.media;

import android.media.MediaPlayer;

/**
 * Holds one MediaPlayer, created at class load, shared through a static getter.
 */
public class YPlayer {
    private static MediaPlayer mediaPlayer = new MediaPlayer();

    public static MediaPlayer getMediaPlayer(){
        return YPlayer.mediaPlayer;
    }
}
