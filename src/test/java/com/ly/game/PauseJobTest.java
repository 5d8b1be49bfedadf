package com.ly.game;

import static com.ly.game.Run.role;
import static com.ly.game.Run.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.ly.a11.engine.ColorPalette;
import com.ly.a11.engine.ImageLoader;
import com.ly.a11.scene.MainMenuScreen;
import com.ly.game.data.GameHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 18 through the running game: the pause button, Back and the activity's pause open the overlay
 * and stop the world; Resume, Restart, Main menu and Sound act on it. Back also asks before leaving.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GameHarness.DrawnSurfaceView.class, qualifiers = "w480dp-h800dp-mdpi")
public final class PauseJobTest {
	private Run run;

	@Before
	public void start() {
		// Stage 3: a slow fall; 8 HP
		run = new Run(Run.save(1, 2, 8, 5));
	}

	@After
	public void stop() {
		run.game.stop();
	}

	/** The overlay's panel (PauseUI image 1 at 60,200) is on screen and the world stands still. */
	private void assertPaused() throws Exception {
		run.game.ticks(2);
		assertEquals(ImageLoader.loadBitmap("MainGame/Pause/Panel.png").getPixel(10, 10), run.game.pixel(70, 210));
		assertTrue(GameHolder.getStats().isFrozen());
		float d = role().getDistance();
		run.game.ticks(3);
		assertEquals(d, role().getDistance(), 0f);
	}

	private void assertGoesOn() {
		float d = role().getDistance();
		run.game.ticks(3);
		assertTrue(role().getDistance() > d);
	}

	@Test
	public void pauseButtonStopsTheWorldSoundFlipsResumeGoesOn() throws Exception {
		run.launch();
		run.tap(Run.PAUSE);
		assertPaused();
		boolean on = ColorPalette.soundOn;
		int icon = run.game.pixel(240, 445);
		run.tap(Run.SOUND);
		assertEquals(!on, ColorPalette.soundOn);
		assertNotEquals(icon, run.game.pixel(240, 445));
		run.tap(Run.SOUND);
		assertEquals(on, ColorPalette.soundOn);
		run.tap(Run.RESUME);
		assertFalse(GameHolder.getStats().isFrozen());
		assertGoesOn();
	}

	@Test
	public void activityPauseAndBackOpenTheOverlay() throws Exception {
		run.launch();
		run.game.controller.pause();
		run.game.controller.resume();
		assertPaused();
		run.tap(Run.RESUME);
		assertGoesOn();
		run.game.key(KeyEvent.KEYCODE_BACK);
		assertPaused();
		// Back also asks before leaving: No keeps the paused run, the menu's Exit then Yes leaves
		run.game.answerExit(false);
		assertFalse(run.game.activity.isFinishing());
		assertPaused();
		run.tap(Run.MENU);
		run.game.waitFor(MainMenuScreen.class);
		run.game.tap(240, 600);
		run.game.answerExit(true);
		assertTrue(run.game.activity.isFinishing());
	}

	@Test
	public void restartOverAnOfferGivesTheChargeBarWithAFreshRoleThenMainMenuLeaves() {
		run.launch();
		int y = role().getPosition()[1];
		Run.shot(240, y + 60);
		until("a hit", () -> role().getHp() < role().getMaxHp());
		// Paused over the lava's offer: the restarted run has none open
		GameHolder.getLava().moveBy(500);
		until("the lift offer", () -> Run.dialog().state == 0);
		run.tap(Run.PAUSE);
		run.tap(Run.RESTART);
		assertEquals(-1, Run.dialog().state);
		assertEquals(-1, run.scene.getSelectedSlot());
		assertEquals(0, run.scene.getState());
		assertEquals(0, role().getState());
		assertEquals(0f, role().getDistance(), 0f);
		assertEquals(role().getMaxHp(), role().getHp());
		assertEquals(1, GameHolder.getRocket().getState());
		assertEquals(0, GameHolder.getStats().score);
		assertTrue(GameHolder.getProjectiles().isEmpty() && GameHolder.getMonsters().isEmpty());
		run.launch();
		assertFalse(GameHolder.getStats().isFrozen());
		run.tap(Run.PAUSE);
		run.tap(Run.MENU);
		run.game.waitFor(MainMenuScreen.class);
	}
}
