/*
 * Checks the drawing and data rules on small bitmaps and plain objects. Only the .anu test and the
 * save test start the game through GameHarness, because they read assets and preferences. The
 * After hook stops any game that was started.
 */
package com.ly.a11.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.ly.a11.anim.AnimData;
import com.ly.a11.anim.AnimPlayer;
import com.ly.a11.scene.MainMenuScreen;
import com.ly.game.GameHarness;
import com.ly.game.data.AssetUtil;
import com.ly.game.data.GameSaver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules the screens rest on: anchors, clips, text wrapping, the .anu layouts and the save.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GameHarness.DrawnSurfaceView.class, qualifiers = "w480dp-h800dp-mdpi")
public final class EngineRulesTest {
	/**
	 * Null unless a test called startGame, so stop skips the shutdown for the pure drawing tests.
	 */
	private GameHarness game;

	@After
	public void stop() {
		if (game != null) {
			game.stop();
		}
	}

	/** Assets and preferences come through the running game. */
	private void startGame() {
		game = GameHarness.start(null);
		game.waitFor(MainMenuScreen.class);
	}

	/**
	 * Puts a fresh Paint and an Android Canvas over target, so every draw lands in that bitmap's
	 * pixels without a running game.
	 */
	private static Canvas2 canvasOn(Bitmap target) {
		Canvas2 c = new Canvas2();
		c.setPaint(new android.graphics.Paint());
		c.setCanvas(new Canvas(target));
		return c;
	}

	@Test
	public void anchorsPlaceTheBitmap() {
		Bitmap target = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		Canvas2 c = canvasOn(target);
		// The 10 by 10 bitmap is centred on (50, 50) and spans 45 to 54, so (45, 45) is red and
		// (44, 44) stays transparent.
		c.drawBitmap(red, 50, 50, 16 | 65536);
		assertEquals(Color.RED, target.getPixel(45, 45));
		assertEquals(0, target.getPixel(44, 44));
		// With these anchors (100, 100) is the bitmap's bottom-right corner: 100 - 10 = 90 is the
		// first red pixel and 89 stays empty.
		c.drawBitmap(red, 100, 100, 256 | 1048576);
		assertEquals(Color.RED, target.getPixel(90, 90));
		assertEquals(0, target.getPixel(89, 89));
	}

	@Test
	public void clipRectReplacesTheClip() {
		Bitmap target = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Canvas2 c = canvasOn(target);
		c.clipRect(0, 0, 10, 10);
		// The second clip replaces the first rather than intersecting with it, so (5, 5) stays
		// empty while (25, 25) is filled.
		c.clipRect(20, 20, 10, 10);
		c.setColor(Color.BLUE);
		c.fillRect(0, 0, 100, 100);
		assertEquals(0, target.getPixel(5, 5));
		assertEquals(Color.BLUE, target.getPixel(25, 25));
		ImageLoader.resetClip(c);
		c.fillRect(0, 0, 100, 100);
		assertEquals(Color.BLUE, target.getPixel(5, 5));
	}

	@Test
	public void wrappedLinesFitTheWidth() {
		android.graphics.Paint p = new android.graphics.Paint();
		p.setTextSize(22);
		String text = "Thank for your support, check-in bonus of 300 Gold Coins and 1 Gem";
		String[] lines = TextWrapper.wrap(p, text, 160);
		assertTrue(lines.length > 1);
		// Each line must fit 160 px at size 22, and the trimmed lines joined by single spaces must
		// give back the text, so no word (the hyphenated one included) may be lost or split.
		StringBuilder all = new StringBuilder();
		for (String line : lines) {
			assertTrue(line, p.measureText(line) <= 160);
			all.append(line.trim()).append(' ');
		}
		assertEquals(text, all.toString().trim());
	}

	@Test
	public void anuRectsAndFramesPlay() {
		startGame();
		AnimPlayer menu = new AnimPlayer(new AnimData("MainMenu/MainMenuUI.anu",
				AssetUtil.readLines("MainMenu/MainMenuUI.txt"), false), 240, 400);
		// The player sits at (240, 400) and rect 0 comes out at (140, 300), an offset of -100,
		// -100; that is why placing it at (100, 100) gives (0, 0).
		assertArrayEquals(new int[] {140, 300, 200, 64}, menu.getRect(0, false));
		assertArrayEquals(new int[] {0, 0, 200, 64}, menu.getRect(0, 100, 100));
		AnimPlayer prop = new AnimPlayer(new AnimData("MainGame/Props/Props1.anu",
				AssetUtil.readLines("MainGame/Props/Props1.txt"), false), 0, 0);
		assertEquals(2, prop.getFrameCount());
		// Played once, the last frame holds; played forever, it wraps to frame 0.
		prop.play(0, 0);
		prop.update();
		prop.update();
		assertTrue(prop.isDone());
		prop.play(0, -1);
		prop.update();
		prop.update();
		assertTrue(!prop.isDone());
	}

	@Test
	public void saveRoundTripAndEmptyLoad() {
		startGame();
		int[] kept = {7, 8, 9};
		// Nothing was ever saved under this name, so each getInt falls back to the element already
		// in the array.
		GameSaver.load("Nothing", kept);
		assertArrayEquals(new int[] {7, 8, 9}, kept);
		GameSaver.save("Round", new int[] {1, 2, 3});
		GameSaver.load("Round", kept);
		assertArrayEquals(new int[] {1, 2, 3}, kept);
	}
}
