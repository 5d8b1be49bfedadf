package com.ly.game.data;

import com.ly.a11.engine.Canvas2;
import com.ly.a11.engine.Random;
import com.ly.a11.engine.Sound;

/**
 * An armed foe of kind 3..7: it comes up from below and fires at the role.
 */
public final class Enemy {
	private final int kind;
	private int x, y; // centre
	private int fireTimer;

	Enemy(int kind, int x, int y) {
		this.kind = kind;
		this.x = x;
		this.y = y;
		fireTimer = 30 + Random.nextInt(30);
	}

	/**
	 * Where the role's dash (its box moved by dx, dy) meets this enemy, or null.
	 */
	public final int[] hitTest(int bx, int by, int bw, int bh, int dx, int dy) {
		return GameHolder.sweep(new int[] { x - 24, y - 24, 48, 48 }, bx, by, bw, bh, dx, dy);
	}

	/**
	 * The role's attack: the enemy dies.
	 */
	public final void attack() {
		GameHolder.getEnemies().remove(this);
		GameHolder.kill(x, y, 50 * kind);
	}

	/**
	 * Rises by scroll + 2 and fires while below the role; false once it has left the field.
	 */
	final boolean move(int scroll) {
		y -= scroll + 2;
		if (--fireTimer <= 0 && y < 780 && y > GameHolder.getPlayer().getPosY() + 40) {
			Sound.playSound("Sound/Enemy" + kind + "Fire.mp3");
			GameHolder.fire(x, y - 24, 5 + kind / 2);
			fireTimer = 100 - kind * 8;
		}
		return y > -40;
	}

	final void draw(Canvas2 g) {
		g.drawBitmap(GameHolder.art[GameHolder.ART_ENEMY + kind - 3], x, y, 65552);
	}
}
