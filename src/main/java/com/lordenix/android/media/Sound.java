/*
 * Lazily created singleton that plays one short sound clip through a SoundPool on the music
 * stream. The constructor loads an asset into the pool under key 0. playlaudSound plays that key
 * at full left and right volume, once, at normal rate.
 */
package com.lordenix.android.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.utils.L;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Sound {
	static Sound instance = null;

	private AudioManager am = null;
	private SoundPool soundPool = null;

	private Map<Integer, Integer> map = null;
	

	Context context =YXQApplication.getInstance();
	float audioMaxVolumn = 0;
	float audioCurrentVolumn = 0;
	float volumnRatio = 0;

	private Sound() {
		// At most one stream plays at a time from this pool.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		map = new HashMap<>();


		am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		audioMaxVolumn = am
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		audioCurrentVolumn = am
				.getStreamVolume(AudioManager.STREAM_MUSIC);

		// The ratio is current over max stream volume; for example, 7 of 15 gives about 0.47.
		volumnRatio = audioCurrentVolumn / (float) audioMaxVolumn;

		AssetManager assetManager = context.getAssets();
		
		try {
			AssetFileDescriptor afd = assetManager.openFd("dianzan.mp3");
			map.put(0, soundPool.load(afd, 1));
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	public static Sound getInstance() {
		if (instance == null) {
			instance = new Sound();
			// The 100 ms sleep happens only on the call that creates the instance.
			try {
			Thread.sleep(100);
			} catch (Exception e) {
			L.d("create sound instance error");
			}
			}
		return instance;
	}

	public void playlaudSound(){

		soundPool.play(map.get(0), 1f, 1f, 0, 0, 1);
	}

}
