/*
 * Wraps a single-stream SoundPool that preloads nine raw sounds and maps the class's integer
 * constants to the pool's sound ids. playSound looks up the id and plays it once at full volume.
 * getManager returns null when the SOUND_ON preference is false, so callers must check for null
 * before use. clear releases the pool.
 */
package ru.bellato.sniperfull;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import java.util.HashMap;

/**
 * SoundManager - класс для воспроизведения звуков
 * в игре. При создании экземпляра он загружает
 * в себя все звуки из ресурсов.
 */

public class SoundManager {

	/**
	 * Keys are the constants below, and values are the ids returned by SoundPool.load.
	 */
	private HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
	private SoundPool pool;
	
	public static final int CLICK = 0;
	public static final int RELOAD = 1;
	public static final int SHOT_0 = 2;
	public static final int BEAT = 3;
	public static final int HIT = 4;
	public static final int CASH = 5;
	public static final int LOCK = 6;
	public static final int SHOT_2 = 7;
	public static final int SHOT_4 = 8;
	
	public SoundManager(Context context) {
		// With at most one stream, starting a new sound may stop the one already playing.
		this.pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		map.put(RELOAD, pool.load(context, R.raw.reload, 1));
		map.put(CLICK, pool.load(context, R.raw.click, 1));
		map.put(SHOT_0, pool.load(context, R.raw.shot_0, 1));
		map.put(BEAT, pool.load(context, R.raw.beat, 1));
		map.put(HIT, pool.load(context, R.raw.hit, 1));
		map.put(CASH, pool.load(context, R.raw.cash, 1));
		map.put(LOCK, pool.load(context, R.raw.lock, 1));
		map.put(SHOT_2, pool.load(context, R.raw.shot_2, 1));
		map.put(SHOT_4, pool.load(context, R.raw.shot_4, 1));
	}
	
	/**
	 * Safe to call twice; after it, pool and map are null, and playSound must not be called.
	 */
	public void clear() {
		if (pool != null) {
			pool.release();
			pool = null;
			map = null;
		}
	}
	
	public void playSound(int type) {
		// Plays at volume 1 on both channels, priority 1, no loop and normal rate; an unmapped
		// type yields a null id.
		pool.play(map.get(type), 1, 1, 1, 0, 1);
	}
	
	public static SoundManager getManager(Context context) {
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		//sound on
		boolean soundOn = preferences.getBoolean("SOUND_ON", true);
		
		// Sound off yields null instead of a silent manager.
		if (!soundOn) {
			return null;
		}
		return new SoundManager(context);
	}
}
