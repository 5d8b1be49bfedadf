/*
 * Help page scene, built the same way as the About page but from Help/Help.anu and Help/Help.txt.
 * The layout is drawn at 240,400, and the proceed button's rectangle is taken from the layout at
 * that same origin. Touches keep only the point of the latest down, move or up. The button shows
 * pressed while a down or move is on it, and a release on it plays Sound/Btn.mp3 and returns to
 * the parent scene. Touch and draw both depend on the rectangle and bitmaps that loadAssets sets.
 */
package com.ly.a11.scene;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ly.a11.anim.AnimData;
import com.ly.a11.anim.AnimPlayer;
import com.ly.a11.anim.LayoutCache;
import com.ly.game.data.AssetUtil;
import com.ly.a11.engine.Canvas2;
import com.ly.a11.engine.HitTest;
import com.ly.a11.engine.ImageLoader;
import com.ly.a11.engine.Sound;

import java.io.IOException;

public final class HelpScreen extends Scene {
	private AnimPlayer helpView;

	private int[] buttonRect;
	private Bitmap buttonPressedBitmap, buttonIdleBitmap;
	/**
	 * One point per touch action; after resetTouch every one of them is -1 except the one the
	 * current event fills in.
	 */
	private int downX, downY, moveX, moveY, upX, upY;

	private void resetTouch() {
		downX = -1;
		downY = -1;
		moveX = -1;
		moveY = -1;
		upX = -1;
		upY = -1;
	}

	public HelpScreen(final Scene s) {
		parent = s;
	}

	@Override
	public final void loadAssets() {
		String file = "Help/Help";
		String[] lines = AssetUtil.readLines(file + ".txt");
		AnimData anu = new AnimData(file + ".anu", lines, false);
		helpView = new AnimPlayer();
		helpView.setData(anu);

		// Same origin as helpView.draw below, so the returned x, y, width, height match the
		// on-screen button.
		buttonRect = helpView.getRect(0, 240, 400);

		helpView.play(0, -1);

		try {
			buttonPressedBitmap = ImageLoader.loadBitmap("Public/BtnProceed0.png");
			buttonIdleBitmap = ImageLoader
					.loadBitmap("Public/BtnProceed1.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public final void onKeyEvent(final KeyEvent event) {
	}

	@Override
	public final void onTouchEvent(final MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Each branch clears all stored points first, so a move after a down drops the down point,
		// and a press is still shown because moveX/moveY then lie on the button.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			resetTouch();
			downX = x;
			downY = y;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			resetTouch();
			moveX = x;
			moveY = y;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			resetTouch();
			upX = x;
			upY = y;
		}
		// Fires only on an up that lands inside the button; a press dragged off before release
		// does nothing.
		if (HitTest.contains(upX, upY, buttonRect[0],
				buttonRect[1], buttonRect[2], buttonRect[3])) {
			Sound.playSound("Sound/Btn.mp3");
			GameView.setScreen(this.parent);
		}

	}

	@Override
	public final void onDraw(final Canvas2 canvas) {
		helpView.draw(canvas, 240, 400);

		// A down or a move inside the button both show the pressed image; any other state shows
		// the idle one.
		if (HitTest.contains(downX, downY, buttonRect[0],
				buttonRect[1], buttonRect[2], buttonRect[3])) {
			canvas.drawBitmap(buttonPressedBitmap,
					buttonRect[0], buttonRect[1],
					0);
		} else if (HitTest.contains(moveX, moveY, buttonRect[0],
				buttonRect[1], buttonRect[2], buttonRect[3])) {
			canvas.drawBitmap(buttonPressedBitmap,
					buttonRect[0], buttonRect[1],
					0);
		} else {
			canvas.drawBitmap(buttonIdleBitmap, buttonRect[0],
					buttonRect[1],
					0);
		}

	}

	@Override
	public final void update() {
	}

	@Override
	public final void releaseAssets() {
		buttonRect = null;
		helpView.release();
		helpView = null;
		buttonPressedBitmap.recycle();
		buttonIdleBitmap.recycle();
		buttonPressedBitmap = null;
		buttonIdleBitmap = null;
		// Layout data is dropped from the shared cache along with this scene's player.
		LayoutCache.clear();
	}

	@Override
	public final void onPause() {

		parent.onPause();
	}

	@Override
	public final void onResume() {
		parent.onResume();
	}

}
