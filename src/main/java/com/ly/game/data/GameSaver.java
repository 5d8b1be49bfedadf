package com.ly.game.data;

import android.content.SharedPreferences;

import com.ly.game.MainActivity;

/**
 * Keeps an int array in the SharedPreferences of the same name, one key per index.
 */
public final class GameSaver {

	public static void save(String name, int[] data) {
		SharedPreferences.Editor editor = MainActivity.getPrefs(name).edit();
		for (int i = 0; i < data.length; i++) {
			editor.putInt(String.valueOf(i), data[i]);
		}
		editor.commit();
	}

	/**
	 * Leaves data as it is when nothing was saved under name.
	 */
	public static void load(String name, int[] data) {
		SharedPreferences prefs = MainActivity.getPrefs(name);
		for (int i = 0; i < data.length; i++) {
			data[i] = prefs.getInt(String.valueOf(i), data[i]);
		}
	}
}
