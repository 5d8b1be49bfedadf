/*
 * Shows the About page: a layout built from Help/About.anu and the text lines of Help/About.txt,
 * drawn at 240,400, with a proceed button whose rectangle comes from the same layout. Each touch
 * event records where the latest down, move or up happened. onDraw shows the pressed bitmap while
 * a down or move lies on the button and the idle bitmap otherwise. An up on the button plays the
 * button sound and returns to the scene that opened this one. loadAssets has to run before touch
 * or draw, since both read the rectangle and bitmaps it sets.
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

public final class AboutScreen extends Scene {

	private AnimPlayer aboutView;
	private int[] buttonRect;
	private Bitmap buttonPressedBitmap, buttonIdleBitmap;
	/**
	 * Latest touch point for each action; resetTouch puts -1 into all six, so only the most recent
	 * action's point is held.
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

	public AboutScreen(final Scene s) {
		parent = s;
	}

	@Override
	public final void loadAssets() {
		String file = "Help/About";
		String[] lines = AssetUtil.readLines(file + ".txt");
		AnimData anu = new AnimData(file + ".anu", lines, false);
		aboutView = new AnimPlayer();
		aboutView.setData(anu);
		// Uses the same 240,400 origin later passed to draw, so the rectangle lines up with the
		// drawn layout; HitTest reads it as x, y, width, height, and its first two entries also
		// place the button bitmap.
		buttonRect = aboutView.getRect(0, 240, 400);
		aboutView.play(0, -1);
		try {
			buttonPressedBitmap = ImageLoader.loadBitmap("Public/BtnProceed0.png");
			buttonIdleBitmap = ImageLoader
					.loadBitmap("Public/BtnProceed1.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public final void onKeyEvent(final KeyEvent keyEvent) {
	}

	@Override
	public final void onTouchEvent(final MotionEvent touchEvent) {
		int x = (int) touchEvent.getX();
		int y = (int) touchEvent.getY();
		if (touchEvent.getAction() == MotionEvent.ACTION_DOWN) {
			resetTouch();
			this.downX = x;
			this.downY = y;
		} else if (touchEvent.getAction() == MotionEvent.ACTION_MOVE) {
			resetTouch();
			this.moveX = x;
			this.moveY = y;
		} else if (touchEvent.getAction() == MotionEvent.ACTION_UP) {
			resetTouch();
			this.upX = x;
			this.upY = y;
		}
		// Runs on every event, but upX/upY hold a point only right after an ACTION_UP, since any
		// later down or move resets them to -1.
		if (HitTest.contains(upX, upY, buttonRect[0],
				buttonRect[1], buttonRect[2], buttonRect[3])) {
			Sound.playSound("Sound/Btn.mp3");
			GameView.setScreen(this.parent);
		}
	}

	@Override
	public final void onDraw(final Canvas2 canvas) {
		aboutView.draw(canvas, 240, 400);

		// After a release, resetTouch has cleared the down and move points, so the idle bitmap is
		// drawn again.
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
		aboutView.release();
		aboutView = null;
		buttonPressedBitmap.recycle();
		buttonIdleBitmap.recycle();
		buttonPressedBitmap = null;
		buttonIdleBitmap = null;
		LayoutCache.clear();
	}

	@Override
	public final void onPause() {
		// Pause and resume go to the scene beneath, which stays the owner of anything still
		// running.
		parent.onPause();
	}

	@Override
	public final void onResume() {
		parent.onResume();
	}

}
