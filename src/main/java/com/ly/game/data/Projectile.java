package com.ly.game.data;

import com.ly.a11.engine.Canvas2;

/**
 * A shot fired at the role by an armed enemy or the boss.
 */
public final class Projectile {
	int x, y; // centre
	private final int vx, vy;

	Projectile(int x, int y, int vx, int vy) {
		this.x = x;
		this.y = y;
		this.vx = vx;
		this.vy = vy;
	}

	/**
	 * The role's box (x, y, w, h) moved by (dx, dy) meets the shot: the role is hurt and the shot
	 * bursts. Returns GameHolder.sweep's result, or null.
	 */
	public final int[] hitTest(int bx, int by, int bw, int bh, int dx, int dy) {
		int[] v = GameHolder.sweep(new int[] { x - 8, y - 8, 16, 16 }, bx, by, bw, bh, dx, dy);
		if (v != null) {
			GameHolder.getPlayer().changeHp(-1);
			GameHolder.launch(1, 0, this);
		}
		return v;
	}

	/**
	 * One step; false once it has left the field.
	 */
	final boolean move() {
		x += vx;
		y += vy;
		return x > -20 && x < 500 && y > -20 && y < 820;
	}

	final void draw(Canvas2 g) {
		g.drawBitmap(GameHolder.art[GameHolder.ART_SHOT], x, y, 65552);
	}
}
