package com.ly.a11.engine;

/**
 * Shared screen, text and sound settings.
 */
public final class ColorPalette {
	// Surface size over the 480x800 back buffer.
	public static float scaleX = 1;
	public static float scaleY = 1;
	// Sound flag: nothing plays while it is false.
	public static boolean soundOn = true;
	public static int textSize = 22;
	// The paint's text size before the game set textSize.
	public static int defaultTextSize = 0;
	public static int fontHeight = 0;
	public static int halfFontHeight = 0;
	// The splash's track.
	public static String backgroundMusic = "Music/Logo.mp3";
}
