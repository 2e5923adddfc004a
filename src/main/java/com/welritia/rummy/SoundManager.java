/*
 * Loads the game's sound effects into one static SoundPool and plays them through static methods,
 * each of which skips playback while the mute preference is set. The constructor must run before
 * any play method, because they all use the pool and the sound IDs it fills in. release frees the
 * pool when sounds are no longer needed.
 */
package com.welritia.rummy;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import utils.PreferenceManager;

/**
 * loads and plays the game sounds
 * 
 *
 */
public final class SoundManager {

	/**
	 * Shared by every instance; constructing again replaces the pool and reloads all IDs.
	 */
	private static SoundPool soundPool;
	static int chaalSoundId;
	static int cardDealingSoundId;
	static int userTurnSoundId;
	static int winnerSoundId;
	static int spreadSoundId;
	static int spread1SoundId;
	static int timeoutSoundId;
	static int magicFullSoundId;
	static int magicCollectSoundId;
	
	/**
	 * Captured once at construction, while the play methods read PreferenceManager.isMuted() on
	 * each call, so a preference change applies without reconstructing.
	 */
	static Boolean muted = false;
	
	public SoundManager(Context context) { 
		try {
			muted = PreferenceManager.isMuted();
			
			// initializing game sounds
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			// The pool allows up to 10 streams at once on the music stream. load returns an ID at
			// once while decoding goes on in the background, so a sound played right after
			// construction may not be ready yet.
			chaalSoundId = soundPool.load(context, R.raw.chaal, 1);
			cardDealingSoundId = soundPool.load(context, R.raw.carddealing, 1);
			userTurnSoundId = soundPool.load(context, R.raw.userturn, 1);
			winnerSoundId = soundPool.load(context, R.raw.winner, 1);
			spreadSoundId = soundPool.load(context, R.raw.spread, 1);
			spread1SoundId = soundPool.load(context, R.raw.spread1, 1);
			timeoutSoundId = soundPool.load(context, R.raw.timeout, 1);
			magicFullSoundId = soundPool.load(context, R.raw.magic_full, 1);
			magicCollectSoundId = soundPool.load(context, R.raw.magic_collect, 1);
		}
	
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    public static void playCardDealing() {
    	
		if(!PreferenceManager.isMuted()) {
		    // The arguments are left and right volume 0.99, priority 1, loop 0 (play once) and
		    // rate 0.99, slightly below normal speed; the other play methods use the same values.
		    soundPool.play(cardDealingSoundId, 0.99f, 0.99f, 1, 0, 0.99f);
		}
		
	}
    public static void playUserTurn() {
		if(!PreferenceManager.isMuted()) {
		    soundPool.play(userTurnSoundId, 0.99f, 0.99f, 1, 0, 0.99f);
		}
	}
    
	/**
	 * Plays the same sound as playUserTurn.
	 */
	public static void playTurnAlert() {
		if(!PreferenceManager.isMuted()) {
		   soundPool.play(userTurnSoundId, 0.99f, 0.99f, 1, 0, 0.99f);
		}	
	}
	
	public static void playWinner() {
		if(!PreferenceManager.isMuted()) {
		    soundPool.play(winnerSoundId, 0.99f, 0.99f, 1, 0, 0.99f);
		}
	}
	
	public static void playMagicFull() {
		// Unlike the other play methods, any exception here, such as from a pool that was never
		// created, is caught and logged.
		try {
			if(!PreferenceManager.isMuted()) {
			    soundPool.play(magicFullSoundId, 0.99f, 0.99f, 1, 0, 0.99f);
			}
		}
		
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void playTimeout() {
		if(!PreferenceManager.isMuted()) {
		    soundPool.play(timeoutSoundId, 0.99f, 0.99f, 1, 0, 0.99f);
		}
	}

	/**
	 * Does nothing when no pool was ever created.
	 */
	public static void release() {
		try {
			if(soundPool != null) {
				soundPool.release();
			}
		}
		
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
