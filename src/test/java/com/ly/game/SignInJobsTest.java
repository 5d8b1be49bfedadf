package com.ly.game;

import static com.ly.game.ShopSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.ly.a11.scene.GameView;
import com.ly.a11.scene.MainMenuScreen;
import com.ly.a11.scene.ShopScreen;
import com.ly.a11.scene.SignInScene;
import com.ly.game.data.GameData;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 13: the daily sign-in over the shop. SignUI: OK at 240,525, boxes 110 wide from 65,190 in
 * steps of 120. A box shows Box0 until picked, then Open2 (the opening's last frame).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GameHarness.DrawnSurfaceView.class, qualifiers = "w480dp-h800dp-mdpi")
public final class SignInJobsTest {
	private static final int BOX = 0xFF8D6E63, OPEN = 0xFFFFF59D;
	private GameHarness game;

	@After
	public void stop() {
		if (game != null) {
			game.stop();
		}
	}

	/** Slots 2..6 after a box of tier t (0-4 gold, 5-6 gems, 7-9 one tool each). */
	private static void grant(int[] a, int t) {
		int[] gold = {200, 800, 1500, 3000, 5000};
		if (t < 5) {
			a[2] += gold[t];
		} else if (t < 7) {
			a[3] += t == 5 ? 1 : 3;
		} else {
			a[t - 3]++;
		}
	}

	/** OK, then each box in turn: it opens, and the next is taken once its opening is over. */
	private void pick(int... boxes) {
		game.tap(240, 525);
		for (int b : boxes) {
			int x = 120 + 120 * (b % 3), y = 245 + 120 * (b / 3);
			assertEquals(BOX, game.pixel(x - 35, y - 35));
			game.tap(x, y);
			game.ticks(4);
			assertEquals(OPEN, game.pixel(x - 35, y - 35));
			game.ticks(45);
		}
	}

	private static void assertSignedToday(SharedPreferences p, int counter) {
		Calendar c = Calendar.getInstance();
		assertArrayEquals(new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), counter, -1, -1},
				new int[] {p.getInt("DATE_YEAR", 0), p.getInt("DATE_MONTH", 0), p.getInt("DATE_DAY", 0),
						p.getInt("SIGN_COUNTER", 0), p.getInt("REWARD_SIGN", 0), p.getInt("REWARD_BIN1", 0)});
	}

	@Test
	public void fifteenthDayOpensThreeBoxesAndPaysOnceADay() {
		signedDaysAgo(1);
		sign().edit().putInt("SIGN_COUNTER", 15).commit();
		game = GameHarness.start(save(2, 1000, 29, 1));
		toShop(game);
		SharedPreferences p = sign();
		assertEquals(2, p.getInt("REWARD_SIGN", -1));
		int[] want = Arrays.copyOf(GameData.gameInfo, 7);
		want[2] += 500;
		want[3] += 2;
		for (String k : new String[] {"REWARD_BIN1", "REWARD_BIN2", "REWARD_BIN3"}) {
			grant(want, p.getInt(k, -1));
		}
		pick(0, 4, 8);
		assertArrayEquals(want, Arrays.copyOf(GameData.gameInfo, 7));
		assertArrayEquals(want, Arrays.copyOf(saved(), 7));
		assertSignedToday(p, 16);

		// The same day no overlay takes the touches: the menu tab works at once.
		game.tap(TAB_MENU, TAB_Y);
		game.waitFor(MainMenuScreen.class);
		toShop(game);
		game.tap(TAB_MENU, TAB_Y);
		game.waitFor(MainMenuScreen.class);
		assertArrayEquals(want, Arrays.copyOf(GameData.gameInfo, 7));
	}

	@Test
	public void aSignAYearAgoRestartsTheCountWithOneBox() {
		signedDaysAgo(0);
		sign().edit().putInt("DATE_YEAR", Calendar.getInstance().get(Calendar.YEAR) - 1).putInt("SIGN_COUNTER", 10).commit();
		game = GameHarness.start(save(29, 1));
		toShop(game);
		assertEquals(0, sign().getInt("REWARD_SIGN", -1));
		int[] want = new int[7];
		want[2] = 200;
		grant(want, sign().getInt("REWARD_BIN1", -1));
		assertEquals(-1, sign().getInt("REWARD_BIN2", 0));
		pick(4);
		assertArrayEquals(want, Arrays.copyOf(saved(), 7));
		assertSignedToday(sign(), 2);
		assertTrue(GameView.getScreen() instanceof ShopScreen);
	}

	@Test
	public void theEighthDayFillsASeventhOfTheSecondBarAboveTheFirst() {
		signedDaysAgo(1);
		sign().edit().putInt("SIGN_COUNTER", 8).commit();
		game = GameHarness.start(save(29, 1));
		toShop(game);
		game.tap(240, 525);
		game.ticks(2);
		// SignUI rects 9 (days 1-7) at 228,660 and 10 (8-14) at 228,604 above it, each 24x56: the
		// line shows from 8 px above rect 10's bottom down through rect 9.
		int line = 0xFFFF9800;
		assertEquals(line, game.pixel(240, 712));
		assertEquals(line, game.pixel(240, 656));
		assertTrue(game.pixel(240, 648) != line && game.pixel(240, 610) != line);
	}

	@Test
	public void daysAreCountedFromTheDayAfterTheLastSign() {
		game = GameHarness.start(save());
		assertEquals(0, SignInScene.daysSinceLastSign());
		int[] got = new int[3];
		int[] ago = {0, 1, 3};
		for (int i = 0; i < 3; i++) {
			signedDaysAgo(ago[i]);
			got[i] = SignInScene.daysSinceLastSign();
		}
		assertArrayEquals(new int[] {-1, 0, 2}, got);
	}
}
