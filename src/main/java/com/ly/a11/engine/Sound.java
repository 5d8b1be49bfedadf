package com.ly.a11.engine;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.ly.a11.scene.GameView;

import java.util.HashMap;

/**
 * Music through one looping MediaPlayer per asset path, effects through a SoundPool. Nothing
 * plays while ColorPalette.soundOn is false. Audio failures are caught and printed.
 */
public final class Sound {
	// Volume keys move the level by this step.
	public static int volumeStep = 1;
	// Volume level 0..15.
	static int volume = 15;
	// The last track asked for by playMusic; null after it is stopped or released.
	static String musicPath = null;
	static final HashMap<String, MediaPlayer> players = new HashMap<String, MediaPlayer>();
	static final HashMap<String, Integer> soundIds = new HashMap<String, Integer>();
	private static SoundPool pool = null;

	private static float level() {
		return volume / 15f;
	}

	/** Starts (or resumes) the looping track at path. */
	public static void playMusic(String path) {
		musicPath = path;
		if (!ColorPalette.soundOn) {
			return;
		}
		try {
			MediaPlayer mp = players.get(path);
			if (mp == null) {
				AssetFileDescriptor afd = GameView.getAssets().openFd(path);
				mp = new MediaPlayer();
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				mp.setLooping(true);
				mp.prepare();
				players.put(path, mp);
			}
			mp.setVolume(level(), level());
			if (!mp.isPlaying()) {
				mp.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void pauseMusic(String path) {
		try {
			MediaPlayer mp = players.get(path);
			if (mp != null && mp.isPlaying()) {
				mp.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Pauses the track and rewinds it to the start. */
	public static void stopMusic(String path) {
		if (path.equals(musicPath)) {
			musicPath = null;
		}
		try {
			MediaPlayer mp = players.get(path);
			if (mp != null) {
				if (mp.isPlaying()) {
					mp.pause();
				}
				mp.seekTo(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void releaseMusic(String path) {
		if (path.equals(musicPath)) {
			musicPath = null;
		}
		try {
			MediaPlayer mp = players.remove(path);
			if (mp != null) {
				mp.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Loads the effect at path into the pool once. */
	public static void loadSound(String path) {
		try {
			if (pool == null) {
				pool = new SoundPool.Builder().setMaxStreams(8).build();
			}
			if (!soundIds.containsKey(path)) {
				AssetFileDescriptor afd = GameView.getAssets().openFd(path);
				soundIds.put(path, pool.load(afd, 1));
				afd.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void unloadSound(String path) {
		try {
			Integer id = soundIds.remove(path);
			if (id != null) {
				pool.unload(id.intValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Plays a loaded effect once at the current volume. */
	public static void playSound(String path) {
		if (!ColorPalette.soundOn) {
			return;
		}
		try {
			Integer id = soundIds.get(path);
			if (id != null) {
				pool.play(id.intValue(), level(), level(), 1, 0, 1f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Sets the sound flag; off pauses all playing music, on resumes the last track. */
	public static void setEnabled(boolean on) {
		ColorPalette.soundOn = on;
		if (on) {
			if (musicPath != null) {
				playMusic(musicPath);
			}
		} else {
			for (String path : players.keySet()) {
				pauseMusic(path);
			}
		}
	}

	/** Moves the volume level by step within 0..15 and applies it to the music. */
	public static void adjustVolume(int step) {
		volume = Math.max(0, Math.min(15, volume + step));
		try {
			for (MediaPlayer mp : players.values()) {
				mp.setVolume(level(), level());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
