/*
 * Maps MediaPlayer error callback codes to user feedback and a retry decision. MediaError shows
 * one toast for a recognized what code and, separately, one for a recognized extra code, so a
 * single error can produce two toasts or none. MediaErrorRe logs both codes and returns true when
 * either one matches any code it lists.
 */
package com.lordenix.android.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.lordenix.android.utils.L;

/**
 * 
 *@ClassName: MediaErrorMap
 *@Description: TODO(MediaPlayer error log)
 *
 */
public class MediaErrorMap {
	public static final int CACHE_ERROR = 2016;// 缓存错误
	public static final int LOCAL_ERROR = 2017;// 本地错误
	public static final int NETWORK_ERROR = 2018;// 网络错误

	/**
	 * Example: what MEDIA_ERROR_UNKNOWN with extra MEDIA_ERROR_IO shows two toasts, in that order;
	 * unmatched values show nothing.
	 */
	public static void MediaError(Context context, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			Toast.makeText(context, "MEDIA_ERROR_SERVER_DIED", Toast.LENGTH_SHORT)
					.show();
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Toast.makeText(context, "MEDIA_ERROR_UNKNOWN", Toast.LENGTH_SHORT)
					.show();
			break;
		}
		switch (extra) {
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			Toast.makeText(context, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK",
					Toast.LENGTH_SHORT).show();
			break;
		case MediaPlayer.MEDIA_ERROR_IO:
			Toast.makeText(context, "MEDIA_ERROR_IO", Toast.LENGTH_SHORT)
					.show();
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			Toast.makeText(context, "MEDIA_ERROR_MALFORMED", Toast.LENGTH_SHORT)
					.show();
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			Toast.makeText(context, "MEDIA_ERROR_TIMED_OUT", Toast.LENGTH_SHORT)
					.show();
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			Toast.makeText(context, "MEDIA_ERROR_UNSUPPORTED",
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Every listed case sets the same flag. The result is true exactly when what is SERVER_DIED or
	 * UNKNOWN, or when extra is one of the five listed extras; any other pair returns false.
	 */
	public static boolean MediaErrorRe(int what, int extra) {
		L.d("video"," media error retry. what:"+ what + " extra:" + extra);
		boolean isNeedRetry = false;
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			isNeedRetry = true;
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			isNeedRetry = true;
			break;
		}
		switch (extra) {
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			isNeedRetry = true;
			break;
		case MediaPlayer.MEDIA_ERROR_IO:
			isNeedRetry = true;
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			isNeedRetry = true;
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			isNeedRetry = true;
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			isNeedRetry = true;
			break;
		}
		
		return isNeedRetry;
	}

}
