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

/**
 * Plays the Help/About animation with one proceed button that returns to the parent scene.
 */
public final class AboutScreen extends Scene {

	private AnimPlayer helpView;
	private int[] buttonRect;
	private Bitmap buttonBitmap, buttonPressedBitmap;
	/**
	 * Only the latest touch phase is kept; -1 marks the other phases as unset.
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
		helpView = new AnimPlayer();
		helpView.setData(anu);
		// The button rectangle comes from frame 0 at the same 240,400 used in onDraw, so hit
		// testing matches what is drawn.
		buttonRect = helpView.getFrameRect(0, 240, 400);
		helpView.setAction(0, -1);
		try {
			buttonBitmap = ImageLoader.loadBitmap("Public/BtnProceed0.png");
			buttonPressedBitmap = ImageLoader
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
		int downX = (int) touchEvent.getX();
		int downY = (int) touchEvent.getY();
		if (touchEvent.getAction() == MotionEvent.ACTION_DOWN) {
			// Every DOWN or MOVE clears the stored up point, so the button acts only on release.
			resetTouch();
			this.downX = downX;
			this.downY = downY;
		} else if (touchEvent.getAction() == MotionEvent.ACTION_MOVE) {
			resetTouch();
			this.moveX = downX;
			this.moveY = downY;
		} else if (touchEvent.getAction() == MotionEvent.ACTION_UP) {
			resetTouch();
			this.upX = downX;
			this.upY = downY;
		}
		if (HitTest.contains(upX, upY, buttonRect[0],
				buttonRect[1], buttonRect[2], buttonRect[3])) {
			Sound.playEffect("Sound/Btn.mp3");
			GameView.setScreen(this.parent);
		}
	}

	@Override
	public final void onDraw(final Canvas2 canvas) {
		helpView.draw(canvas, 240, 400);

		// While a press or drag is over the button, BtnProceed0 is drawn; otherwise BtnProceed1 is
		// drawn.
		if (HitTest.contains(downX, downY, buttonRect[0],
				buttonRect[1], buttonRect[2], buttonRect[3])) {
			canvas.drawBitmap(buttonBitmap,
					buttonRect[0], buttonRect[1],
					0);
		} else if (HitTest.contains(moveX, moveY, buttonRect[0],
				buttonRect[1], buttonRect[2], buttonRect[3])) {
			canvas.drawBitmap(buttonBitmap,
					buttonRect[0], buttonRect[1],
					0);
		} else {
			canvas.drawBitmap(buttonPressedBitmap, buttonRect[0],
					buttonRect[1],
					0);
		}

	}

	@Override
	public final void update() {
	}

	/**
	 * Besides its own bitmaps, this also clears the shared LayoutCache.
	 */
	@Override
	public final void releaseAssets() {
		buttonRect = null;
		helpView.release();
		helpView = null;
		buttonBitmap.recycle();
		buttonPressedBitmap.recycle();
		buttonBitmap = null;
		buttonPressedBitmap = null;
		LayoutCache.clear();
	}

	/**
	 * Pause and resume are forwarded to the scene this screen was opened from.
	 */
	@Override
	public final void onPause() {
		parent.onPause();
	}

	@Override
	public final void onResume() {
		parent.onResume();
	}

}
