package com.ly.game;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import com.ly.a11.scene.MainMenuScreen;
import com.ly.a11.scene.ShopScreen;
import com.ly.game.data.GameSaver;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.robolectric.RuntimeEnvironment;

/**
 * Steps shared by the picker, shop and sign-in tests. Coordinates: MainMenuUI/StageUI rects at
 * 240,400; ShopUI tabs at y 38, the list viewport 20,124 440x580 with row j's centre at
 * 234 + 100 j + scroll (CommodityStyle rows of 100, 160 expanded, listBaseY 204).
 */
final class ShopSteps {
	static final int START_X = 240, START_Y = 332;
	static final int STAGE_X = 240, STAGE0_Y = 215, STAGE1_Y = 325;
	static final int TAB_Y = 38, TAB_MENU = 48, TAB_JEWELRY = 240, TAB_PROPS = 336, TAB_PAY = 432;

	/** A save with [slot] = value for each pair. */
	static int[] save(int... pairs) {
		int[] a = new int[40];
		for (int i = 0; i < pairs.length; i += 2) {
			a[pairs[i]] = pairs[i + 1];
		}
		return a;
	}

	/** What "GameInfo" holds now. */
	static int[] saved() {
		int[] a = new int[40];
		GameSaver.load("GameInfo", a);
		return a;
	}

	static SharedPreferences sign() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SAVE_SIGN", 0);
	}

	/** Stores the last sign-in as daysAgo days before today. */
	static void signedDaysAgo(int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -daysAgo);
		sign().edit().putInt("DATE_YEAR", c.get(Calendar.YEAR)).putInt("DATE_MONTH", c.get(Calendar.MONTH))
				.putInt("DATE_DAY", c.get(Calendar.DAY_OF_MONTH)).commit();
	}

	/** Menu, Start, stage 0: the shop (a save whose tutorial is not done). */
	static ShopScreen toShop(GameHarness game) {
		game.waitFor(MainMenuScreen.class);
		game.tap(START_X, START_Y);
		game.tap(STAGE_X, STAGE0_Y);
		return game.waitFor(ShopScreen.class);
	}

	/** The game started on save, signed today and the shop tip closed before, in the shop. */
	static GameHarness shop(int... pairs) {
		signedDaysAgo(0);
		int[] s = save(pairs);
		s[29] = 1;
		GameHarness game = GameHarness.start(s);
		toShop(game);
		return game;
	}

	/** A drag in the list viewport from y0 to y1. */
	static void drag(GameHarness game, int y0, int y1) {
		game.touch(MotionEvent.ACTION_DOWN, 240, y0);
		game.touch(MotionEvent.ACTION_MOVE, 240, y1);
		game.touch(MotionEvent.ACTION_UP, 240, y1);
	}

	/** Pixel (x, y) of an asset image. */
	static int assetPixel(GameHarness game, String path, int x, int y) {
		try (InputStream in = game.activity.getAssets().open(path)) {
			Bitmap b = BitmapFactory.decodeStream(in);
			return b.getPixel(x, y);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The message box shows Shop/Text/PayMsg.png centred: its corner pixel at (75, 335). */
	static boolean messageShown(GameHarness game) {
		return game.pixel(75, 335) == assetPixel(game, "Shop/Text/PayMsg.png", 5, 5);
	}
}
