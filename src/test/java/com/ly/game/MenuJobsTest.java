package com.ly.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ly.a11.engine.ColorPalette;
import com.ly.a11.scene.AboutScreen;
import com.ly.a11.scene.GameView;
import com.ly.a11.scene.HelpScreen;
import com.ly.a11.scene.MainMenuScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 2, 4 and 5 through the running loop: the menu's buttons at MainMenuUI's rects, Help and
 * About with Proceed back to the same menu, Exit and Back leaving the activity once Yes answers
 * the question.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GameHarness.DrawnSurfaceView.class, qualifiers = "w480dp-h800dp-mdpi")
public final class MenuJobsTest {
	private GameHarness game;
	private MainMenuScreen menu;

	@Before
	public void start() {
		game = GameHarness.start(null);
		menu = game.waitFor(MainMenuScreen.class);
	}

	@After
	public void stop() {
		game.stop();
	}

	@Test
	public void heldButtonIsDrawnThreePixelsLower() {
		// Help sits at (140, 390, 200, 64): its top rows show the button while nothing is held.
		int button = game.pixel(145, 394);
		assertEquals(button, game.pixel(145, 391));
		game.touch(MotionEvent.ACTION_DOWN, 240, 420);
		assertNotEquals(button, game.pixel(145, 391));
		assertEquals(button, game.pixel(145, 394));
		game.touch(MotionEvent.ACTION_UP, 10, 10);
		assertEquals(button, game.pixel(145, 391));
	}

	@Test
	public void helpAndAboutReturnToTheSameMenu() {
		game.tap(240, 420);
		game.waitFor(HelpScreen.class);
		game.tap(240, 720);
		assertSame(menu, game.waitFor(MainMenuScreen.class));
		game.tap(240, 510);
		game.waitFor(AboutScreen.class);
		game.tap(240, 720);
		assertSame(menu, game.waitFor(MainMenuScreen.class));
	}

	@Test
	public void aReleaseCountsThoughTheFrameworkReusesItsEventAtOnce() {
		game.touch(MotionEvent.ACTION_DOWN, 240, 420);
		game.betweenFrames();
		long t = SystemClock.uptimeMillis();
		MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 240 * ColorPalette.scaleX, 420 * ColorPalette.scaleY, 0);
		game.view.onTouchEvent(up);
		// As the framework does once the handler returns: the event goes back to its pool and
		// serves the next input before the loop has read it.
		up.recycle();
		MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10, 0);
		game.waitFor(HelpScreen.class);
	}

	@Test
	public void exitButtonFinishesTheActivityOnYes() {
		game.tap(240, 600);
		game.answerExit(true);
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void backKeyFinishesTheActivityOnYes() {
		game.key(KeyEvent.KEYCODE_BACK);
		game.answerExit(true);
		assertTrue(game.activity.isFinishing());
	}
}
