package com.ly.game.data;

import android.graphics.Bitmap;

import com.ly.a11.engine.Canvas2;

/**
 * The lava below the role (GameHolder.getLava()): it rises while the role is slow.
 */
public final class Lava {
	static final int LOW = 1000; // lowest surface, out of view

	private final Bitmap image;
	private float y; // surface
	private int holdTimer; // frames left without rising after a lift

	Lava(Bitmap image) {
		this.image = image;
		reset();
	}

	final void reset() {
		y = LOW;
		holdTimer = 0;
	}

	/**
	 * Once it has risen into view.
	 */
	public final boolean isGrounded() {
		return y < 800;
	}

	public final int getGroundY() {
		return (int) y;
	}

	/**
	 * Stops its rise for two seconds.
	 */
	public final void halt() {
		holdTimer = 100;
	}

	/**
	 * Moves the surface up by d (a negative d moves it down).
	 */
	public final void moveBy(int d) {
		y = Math.min(y - d, LOW);
	}

	/**
	 * Rises while the role is slow, sinks otherwise.
	 */
	final void update(float speed, int level) {
		if (holdTimer > 0) {
			holdTimer--;
		} else if (speed < 8) {
			y -= 1 + level * 0.5f;
		} else {
			y = Math.min(y + 3, LOW);
		}
	}

	final void setGround(int gy) {
		y = gy;
	}

	final void draw(Canvas2 g) {
		if (isGrounded()) {
			g.setColor(0xFFBF360C);
			g.fillRect(0, (int) y, 480, 800 - (int) y);
			g.drawBitmap(image, 0, (int) y, 4097);
		}
	}
}
