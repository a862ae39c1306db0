/*
 * Lazily creates one shared SoundPool wrapper that loads a click sound once and plays it on
 * demand. getInstance stores the context before the first construction because the constructor
 * loads the sound with it.
 */
package com.galvirel.kuanterauto.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.galvirel.kuanterauto.R;

public class SoudEffectsUtil {

	private static SoudEffectsUtil mSoudEffectsUtil = null;
	private static SoundPool mSoundPool = null;

	private static Context mContext;
	
	private  int source_ticket;
	private SoudEffectsUtil() {
		
		mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		// load is asynchronous, so a play call made before loading finishes may be silent.
		source_ticket = mSoundPool.load(mContext, R.raw.camera_click, 1);
	}

	public static SoudEffectsUtil getInstance(Context pContext) {
		mContext = pContext;
		if (mSoudEffectsUtil == null) {
			mSoudEffectsUtil = new SoudEffectsUtil();
		}
		return mSoudEffectsUtil;
	}
	
	public void playTicketSound(){
		// Plays at full left and right volume with priority 0, no loop and normal rate.
		mSoundPool.play(source_ticket, 1, 1, 0, 0, 1);
	}

}
