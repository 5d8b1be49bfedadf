package com.ly.game;

import static org.junit.Assert.assertTrue;

import com.ly.a11.scene.GameView;
import com.ly.a11.scene.MainMenuScreen;
import com.ly.a11.scene.Scene;
import com.ly.a11.scene.SplashScreen;
import com.ly.stub.AdServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start (README): MainActivity launched, the surface created, the loop runs from the splash to
 * the main menu; each scene it enters is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.DrawnSurfaceView.class, qualifiers = "w480dp-h800dp-mdpi")
public final class StartGame {

	@Test
	public void splashThenMainMenu() {
		GameHarness game = GameHarness.start(null);
		Scene last = null;
		long end = System.currentTimeMillis() + 8000;
		boolean sawSplash = false;
		while (System.currentTimeMillis() < end && !(last instanceof MainMenuScreen)) {
			Scene s = GameView.getScreen();
			if (s != last) {
				System.out.println("scene: " + s.getClass().getSimpleName());
				last = s;
				if (s instanceof SplashScreen) {
					// Logo0 (the plain logo placeholder) is drawn centred on the splash.
					game.ticks(2);
					sawSplash = game.pixel(240, 400) != 0xff000000;
				}
			}
			GameHarness.sleep(10);
		}
		assertTrue(sawSplash);
		assertTrue(last instanceof MainMenuScreen);
		// A new save reports its first place once.
		assertTrue(AdServices.requests.contains("place:1"));
		game.stop();
	}
}
