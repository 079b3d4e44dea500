package com.draverel.sandago.model;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.draverel.sandago.R;

/**
 * Lazily created singleton; loadSounds() must run before any play or volume call.
 */
public final class SoundManager {
	private MediaPlayer musicA;
	private MediaPlayer musicB;
	private SoundPool soundPool;
	private int sfxBeep;
	private int sfxChime;
	private int sfxFanfare;
	private int sfxPour;
	private int sfxRumble;
	private int sfxSlide;
	private int sfxSplash;
	private int sfxStinger;
	private int sfxThud;
	private int sfxWhoosh;
	private boolean enabled;
	private boolean released;
	
	
	private SoundManager() {}
	
	public final void loadSounds(Context context) {
		// Up to 8 sound effects can play at the same time, all on the music stream.
		soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		sfxPour = soundPool.load(context, R.raw.pour, 1);
		sfxSplash = soundPool.load(context, R.raw.splash, 1);
		sfxSlide = soundPool.load(context, R.raw.slide, 1);
		sfxFanfare = soundPool.load(context, R.raw.fanfare, 1);
		sfxBeep = soundPool.load(context, R.raw.beep, 1);
		sfxRumble = soundPool.load(context, R.raw.rumble, 1);
		sfxChime = soundPool.load(context, R.raw.chime, 1);
		sfxWhoosh = soundPool.load(context, R.raw.whoosh, 1);
		sfxThud = soundPool.load(context, R.raw.thud, 1);
		sfxStinger = soundPool.load(context, R.raw.stinger, 1);
		musicA = MediaPlayer.create(context, R.raw.music_a);
		musicA.setLooping(true);
		musicB = MediaPlayer.create(context, R.raw.music_b);
		musicB.setLooping(true);		
	}

	public final void release() {
		released = true;
		this.soundPool.release();
		this.soundPool = null;
		this.musicA.release();
		this.musicB.release();
		// Clearing the instance means the next getInstance() returns a new object that needs
		// loadSounds() again.
		instance = null;
	}
	
	private static SoundManager instance;
	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	/**
	 * A power of 0 or less plays pour, 1 plays splash, 2 plays slide and anything higher plays
	 * fanfare; a unit of 2 or 5 lowers the pitch.
	 */
	public final void playSelect(int power, int unit) {	
		if (enabled) {
		int resource = sfxFanfare;
		if (power <= 0) {
			resource = sfxPour; 
		} else if (power <=  1) {
			resource = sfxSplash;
		} else if (power <= 2) {
			resource = sfxSlide;
		}
		float pitch = 1.0f;
		if (unit == 2) {
			pitch = 0.95f;
		} else if (unit == 5) {
			pitch = 0.9f;
		}
		soundPool.play(resource, 0.7f, 1.0f, 1, 0, pitch);
		}
	}
	
	/** Plays a short beep. */
	public final void playClick() {
		if (enabled) {
			soundPool.play(sfxBeep, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}

	public final void playSandFall(int collapseCount) {
		if (enabled) {
            // the more sand there is, the more often we hear the sand rumble
            // up to a point
        	boolean soundCheck = (collapseCount > 0
        			&& Math.random() <= 0.001f * collapseCount);
        	if (soundCheck) {
				soundPool.play(sfxRumble, 0.07f, 0.07f, 0, 0, 1.5f + (float) (Math.random() * 0.4f));
			}
		}
		
	}

	/** Plays a louder rumble at a random higher pitch. */
	public final void playRumble() {
		if (enabled) {
			soundPool.play(sfxRumble, 0.2f, 0.2f, 0, 0, 1.6f + (float) (Math.random() * 0.4f));						
		}
		
	}

	public final void playChime() {
		if (enabled) soundPool.play(sfxChime, 0.5f, 0.5f, 1, 0, 1.0f);		
	}

	public final void playWhoosh() {
		if (enabled) soundPool.play(sfxWhoosh, 0.03f, 0.01f, 1, 0, 1.0f);		
	}

	/** Plays a kind of dull thud. */
	public final void playThud() {
		if (enabled) soundPool.play(sfxThud, 0.5f, 0.2f, 1, 0, 1.0f);		
	}

	/** Plays a fanfare like noise. */
	public final void playFanfare() {
		if (enabled) soundPool.play(sfxStinger, 0.5f, 0.5f, 1, 0, 1.0f);		
	}
	
	/** Scales the first music track's volume with the sand count. */
	public final void setMusicVolume(int sandCount) {
		if (enabled) {
			// Volume grows linearly with no cap, e.g. 200 grains give 0.55 and 400 give 1.1.
			float vol = (sandCount / 200f) * 0.55f;		
			applyVolume(vol, musicA);
		}
	}

	/** Scales the second music track's volume with the sand count. */
	public final void setAmbientVolume(int sandCount) {
		if (enabled) {
			// For example, 75 grains give 0.1.
			float vol = (sandCount / 75f) * 0.1f;			
			applyVolume(vol, musicB);
		}
	}

	/**
	 * Enabling starts both tracks at zero volume; the volume setters raise it later.
	 */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
		this.released = false;
		if (this.enabled) {
			musicA.start();
			musicB.start();
			musicA.setLooping(true);
			musicB.setLooping(true);
			musicA.setVolume(0f, 0f);
			musicB.setVolume(0f, 0f);
		}		
	}

	public final void pauseMusic() {
		if (enabled) {
			musicA.pause();
			musicB.pause();
		}
	}

	private void applyVolume(float vol, MediaPlayer player) {	
		// Skips the call once release() has run; setEnabled() clears that flag again.
		if (!released) player.setVolume(vol, vol);	
	}

}
