/*
 * Drives the running game from its main menu. It presses the volume keys and taps the Sound button
 * twice, then checks the sound flag, the menu music, an icon pixel and Sound.volume after each
 * step.
 */
package com.ly.a11.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.ly.a11.scene.MainMenuScreen;
import com.ly.game.GameHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 3: the menu's Sound button flips the one sound flag, the music and the icon; the volume
 * keys step the volume only while sound is on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GameHarness.DrawnSurfaceView.class, qualifiers = "w480dp-h800dp-mdpi")
public final class SoundJobTest {

	@Test
	public void soundButtonAndVolumeKeys() {
		GameHarness game = GameHarness.start(null);
		game.waitFor(MainMenuScreen.class);
		assertTrue(Sound.players.get("Music/MainMenu.mp3").isPlaying());
		// The icon's pixel while sound is on, compared after each toggle.
		int onIcon = game.pixel(365, 725);
		game.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		// One step down from the start gives 14, and this value is the baseline for the later key
		// presses.
		int volume = Sound.volume;
		assertEquals(14, volume);

		game.tap(410, 745);
		assertFalse(ColorPalette.soundOn);
		assertFalse(Sound.players.get("Music/MainMenu.mp3").isPlaying());
		assertNotEquals(onIcon, game.pixel(365, 725));
		// With sound off the key is ignored, so the volume stays at the baseline.
		game.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(volume, Sound.volume);

		game.tap(410, 745);
		assertTrue(ColorPalette.soundOn);
		assertTrue(Sound.players.get("Music/MainMenu.mp3").isPlaying());
		assertEquals(onIcon, game.pixel(365, 725));
		game.key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(volume + 1, Sound.volume);
		game.stop();
	}
}
