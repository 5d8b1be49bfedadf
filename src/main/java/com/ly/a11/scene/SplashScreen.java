/*
 * Splash scene: it loads Logo0.png, starts the background music, and draws the logo. Once
 * tickCount passes 30 it switches to a new MainMenuScreen, sets the game state to 0 and, when
 * stored info 27 is 0, calls MainActivity.setPlace(1).
 */
package com.ly.a11.scene;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ly.game.MainActivity;
import com.ly.game.data.GameData;
import com.ly.game.data.GameState;
import com.ly.a11.engine.Canvas2;
import com.ly.a11.engine.ColorPalette;
import com.ly.a11.engine.ImageLoader;
import com.ly.a11.engine.Sound;

import java.io.IOException;

public final class SplashScreen extends Scene {

	private int logoCount;
	private Bitmap[] logoBitmaps;

	public SplashScreen() {
	}

	/**
	 * 加载资源；
	 */
	@Override
	public final void loadAssets() {
		// One logo, so only index 0 is ever loaded or drawn.
		logoCount = 1;
		logoBitmaps = new Bitmap[logoCount];
		try {
			for (int i = 0; i < logoCount; i++) {
				logoBitmaps[i] = ImageLoader.loadBitmap("Logo" + i
						+ ".png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Sound.playMusic(ColorPalette.backgroundMusic);
	}

	@Override
	public final void onKeyEvent(final KeyEvent event) {
	}

	@Override
	public final void onTouchEvent(final MotionEvent event) {
	}

	@Override
	public final void onDraw(final Canvas2 canvas) {
		// 65552 is 65536 | 16, the same two bits AssetUtil.drawNumber treats as vertical and
		// horizontal centring.
		canvas.drawBitmap(this.logoBitmaps[0], 240,
				400,
				65552);
	}

	@Override
	public final void update() {
		tickCount++;
		// Strictly greater, so with tickCount starting at 0 the switch first happens on the 31st
		// update.
		if (tickCount > 30) {
			GameView.setScreen(new MainMenuScreen());
			GameState.getInstance().setState(0);
			if (GameData.getInfo(27) == 0) {
				MainActivity.setPlace(1);
			}
		}
	}

	@Override
	public final void releaseAssets() {
		logoBitmaps = null;
	}

}
