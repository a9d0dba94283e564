package com.weldevo.bestkeyboardpiano.Common;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Holds the 88 key sounds in one SoundPool. The sound index is Piano's key index: white keys
 * 0-51 (A0 to C8), black keys 52-87. The sounds are res/raw/sound0 to sound87.
 */
public class PlaySound {

	public static int soundsCount = 88;
	// counted up as each sound finishes loading
	public static int loadedSoundsCount = 0;

	private final SoundPool soundPool;
	private final int[] soundIds = new int[soundsCount];

	public PlaySound(Context context) {
		soundPool = new SoundPool.Builder()
				.setMaxStreams(10)
				.setAudioAttributes(new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_GAME)
						.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
						.build())
				.build();
		soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
			if (status == 0)
				loadedSoundsCount++;
		});
		for (int i = 0; i < soundsCount; i++) {
			int id = context.getResources().getIdentifier("sound" + i, "raw", context.getPackageName());
			soundIds[i] = soundPool.load(context, id, 1);
		}
	}

	public boolean playSound(Context context, int index) {
		return play(index, 1.0f);
	}

	public boolean playMutedSound(Context context, int index) {
		return play(index, 0.0f);
	}

	private boolean play(int index, float volume) {
		return soundPool.play(soundIds[index], volume, volume, 1, 0, 1.0f) != 0;
	}

	public void release() {
		soundPool.release();
	}
}
