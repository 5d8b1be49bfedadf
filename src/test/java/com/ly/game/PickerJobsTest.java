package com.ly.game;

import static com.ly.game.ShopSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ly.a11.engine.ColorPalette;
import com.ly.a11.scene.GameView;
import com.ly.a11.scene.MainMenuScreen;
import com.ly.a11.scene.MainScene;
import com.ly.a11.scene.ShopScreen;
import com.ly.game.data.GameData;
import com.ly.game.data.GameState;
import com.ly.stub.AdServices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 6 and 7 and the shop tip of job 20: Start opens the stage picker until the tutorial is
 * done, then MainScene directly.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GameHarness.DrawnSurfaceView.class, qualifiers = "w480dp-h800dp-mdpi")
public final class PickerJobsTest {
	private GameHarness game;

	@After
	public void stop() {
		game.stop();
	}

	@Test
	public void pickerSavesTheStageAndOpensTheShopWithTheTipOnce() {
		signedDaysAgo(0);
		game = GameHarness.start(save(1, 2));
		game.waitFor(MainMenuScreen.class);
		// In the picker the Sound rect is Back: sound stays on, stage taps no longer count.
		game.tap(START_X, START_Y);
		game.tap(410, 745);
		assertTrue(ColorPalette.soundOn);
		game.tap(STAGE_X, STAGE0_Y);
		assertTrue(GameView.getScreen() instanceof MainMenuScreen);

		game.tap(START_X, START_Y);
		int unlocked = 0xFF2E7D32, panel = 0xFFECEFF1;
		assertEquals(unlocked, game.pixel(120, 175));
		// Stage 1 is locked: its message hides the stage buttons for about 20 ticks.
		game.tap(STAGE_X, STAGE1_Y);
		assertEquals(panel, game.pixel(120, 175));
		game.ticks(30);
		assertEquals(unlocked, game.pixel(120, 175));
		assertEquals(2, GameData.gameInfo[1]);

		game.tap(STAGE_X, STAGE0_Y);
		game.waitFor(ShopScreen.class);
		assertEquals(0, GameData.gameInfo[1]);
		assertEquals(0, saved()[1]);
		assertEquals(11, GameState.getInstance().dialog);
		int tip = game.pixel(50, 340);
		// The tip takes the first tap (on the main-menu tab) and is remembered as closed.
		game.tap(TAB_MENU, TAB_Y);
		assertTrue(GameView.getScreen() instanceof ShopScreen);
		assertEquals(-1, GameState.getInstance().dialog);
		assertNotEquals(tip, game.pixel(50, 340));
		assertEquals(1, saved()[29]);
		game.tap(TAB_MENU, TAB_Y);
		game.waitFor(MainMenuScreen.class);

		toShop(game);
		assertEquals(-1, GameState.getInstance().dialog);
	}

	@Test
	public void startOpensMainSceneOnceTheTutorialIsDone() {
		game = GameHarness.start(save(26, 1));
		game.waitFor(MainMenuScreen.class);
		game.tap(START_X, START_Y);
		game.waitFor(MainScene.class);
		assertTrue(AdServices.requests.contains("place:2"));
	}
}
