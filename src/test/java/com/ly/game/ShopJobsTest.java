package com.ly.game;

import static com.ly.game.ShopSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.ly.a11.scene.MainMenuScreen;
import com.ly.a11.scene.MainScene;
import com.ly.game.data.GameData;
import com.ly.stub.AdServices;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 8 to 12 in the shop: upgrades, the jewelry and props lists, the pay page, leaving. Upgrade
 * page (ShopUI action 0): slots at y 188 (x 74, 190, 306, 422), Buy at 240,420, Start at 240,748.
 * A row's Buy, once expanded, is at x 392 from its top to 56 below. The pay row's button: 392,245.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GameHarness.DrawnSurfaceView.class, qualifiers = "w480dp-h800dp-mdpi")
public final class ShopJobsTest {
	private static final String NO_VIDEO = "Preparing AdColony, Please Try Again Later!";
	private GameHarness game;

	@After
	public void stop() {
		if (game != null) {
			game.stop();
		}
	}

	private void assertSaved(int... slots) {
		int[] s = saved();
		for (int i : slots) {
			assertEquals("slot " + i, GameData.gameInfo[i], s[i]);
		}
	}

	@Test
	public void upgradesTakeTheirPriceInGoldAndGems() {
		game = shop(2, 15000, 3, 40, 10, 2);
		game.tap(240, 420);
		assertEquals(1, GameData.gameInfo[7]);
		assertEquals(13200, GameData.gameInfo[2]);
		// The rocket at level 2 costs 13000 gold and 40 gems.
		game.tap(422, 188);
		game.tap(240, 420);
		assertArrayEquals(new int[] {200, 0}, Arrays.copyOfRange(GameData.gameInfo, 2, 4));
		assertEquals(3, GameData.gameInfo[10]);
		assertSaved(2, 3, 7, 10);
		assertTrue(AdServices.requests.containsAll(Arrays.asList("event:0:Upgrade-Weapon", "event:0:Upgrade-Rocket")));
	}

	@Test
	public void maxedSlotIgnoresBuyAndShortMoneyLeadsToThePayPage() {
		game = shop(2, 100, 8, 5);
		game.tap(190, 188);
		game.tap(240, 420);
		game.ticks(2);
		assertFalse(messageShown(game));
		assertEquals(5, GameData.gameInfo[8]);
		game.tap(74, 188);
		game.tap(240, 420);
		assertTrue(messageShown(game));
		assertArrayEquals(new int[] {100, 0, 0}, new int[] {GameData.gameInfo[2], GameData.gameInfo[7], saved()[7]});
		// Any touch then opens the pay page, whose button says no video is ready.
		game.tap(240, 600);
		assertFalse(messageShown(game));
		game.tap(392, 245);
		game.idleMain();
		assertEquals(NO_VIDEO, ShadowToast.getTextOfLatestToast());
		assertFalse(AdServices.requests.contains("video"));
	}

	@Test
	public void jewelryListScrollsWithinItsEndsAndSellsTiers() {
		// The rocket at level 4 [10] owns none of the jewelry, whose last group counts in [16].
		game = shop(2, 120000, 3, 100, 10, 4);
		game.tap(TAB_JEWELRY, TAB_Y);
		// Three long drags up stop with the last row (604..704) at the viewport's bottom; taps
		// near the edges tell the exact scroll.
		for (int i = 0; i < 3; i++) {
			drag(game, 690, 130);
		}
		game.tap(240, 700);
		game.tap(392, 676);
		assertArrayEquals(new int[] {4, 3}, new int[] {GameData.gameInfo[10], GameData.gameInfo[16]});
		assertArrayEquals(new int[] {25000, 10}, Arrays.copyOfRange(GameData.gameInfo, 2, 4));
		for (int i = 0; i < 3; i++) {
			drag(game, 130, 690);
		}
		// Back at the top: row 0 (184..284) is item 0, tier 1 of [11]; once bought it moves to
		// the owned part and row 0 is item 1 (tier 2).
		game.tap(240, 188);
		game.tap(392, 208);
		assertEquals(1, GameData.gameInfo[11]);
		game.tap(240, 234);
		game.tap(392, 232);
		assertEquals(2, GameData.gameInfo[11]);
		assertArrayEquals(new int[] {10000, 0}, Arrays.copyOfRange(GameData.gameInfo, 2, 4));
		assertSaved(2, 3, 10, 11, 16);
		assertEquals(3, AdServices.requests.stream().filter("event:0:Purchase-Jewelry"::equals).count());
	}

	@Test
	public void propsListSellsAndChecksBothCurrencies() {
		game = shop(2, 50000, 3, 39);
		game.tap(TAB_PROPS, TAB_Y);
		game.tap(240, 234);
		game.tap(392, 232);
		assertEquals(1, GameData.gameInfo[17]);
		assertEquals(39000, GameData.gameInfo[2]);
		assertSaved(2, 17);
		// Six rows scroll 80 at most: row 4 (item 5, 28000 gold and 50 gems) spans 504..604.
		drag(game, 690, 130);
		game.tap(240, 600);
		game.tap(392, 576);
		assertTrue(messageShown(game));
		assertArrayEquals(new int[] {39000, 39, 0}, new int[] {GameData.gameInfo[2], GameData.gameInfo[3], GameData.gameInfo[20]});
	}

	@Test
	public void payPageAsksTheStandInForAVideoOnceOneIsReady() {
		game = shop();
		game.tap(TAB_PAY, TAB_Y);
		AdServices.setVideoReady(true);
		game.tap(392, 245);
		game.idleMain();
		assertTrue(AdServices.requests.contains("video"));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tabZeroLeavesForTheMenuAndStartForTheRun() {
		game = shop();
		game.tap(TAB_MENU, TAB_Y);
		game.waitFor(MainMenuScreen.class);
		toShop(game);
		game.tap(240, 748);
		game.waitFor(MainScene.class);
		assertTrue(AdServices.requests.containsAll(Arrays.asList("event:2:Start After Tutorial", "place:3")));
		assertEquals(1, saved()[26]);
	}
}
