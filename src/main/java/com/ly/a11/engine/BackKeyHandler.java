package com.ly.a11.engine;

/**
 * Takes the key and surface events the game ignores.
 */
public final class BackKeyHandler {
	// How many events were ignored.
	static int ignoredCount = 0;

	public static void handle() {
		ignoredCount++;
	}
}
