package com.ly.game.data;

import android.graphics.Bitmap;

import com.ly.a11.engine.Canvas2;
import com.ly.a11.engine.Sound;

/**
 * A foe that comes up from below and hurts the role it touches; with boss set it is the boss of
 * the boss stage.
 */
public final class Monster {
	private final Bitmap image;
	private final boolean boss;
	private int x, y; // centre
	private int hp;
	private boolean lifted; // carried away by the Lift skill
	private boolean visible, active, dying;
	private int timer;

	Monster(Bitmap image, int x, int y, int hp, boolean boss) {
		this.image = image;
		this.x = x;
		this.y = y;
		this.hp = hp;
		this.boss = boss;
		visible = !boss;
	}

	public final int[] getBounds() {
		int w = image.getWidth(), h = image.getHeight();
		return new int[] { x - w / 2, y - h / 2, w, h };
	}

	/**
	 * The role's box (x, y, w, h) touches this monster: the role is hurt and the monster is shoved
	 * below it, past the role's move (dx, dy); a falling role (no move) passes it, so above it.
	 */
	public final void pushBy(int bx, int by, int bw, int bh, int dx, int dy) {
		if (!dying && GameHolder.sweep(getBounds(), bx, by, bw, bh, 0, 0) != null) {
			GameHolder.getPlayer().changeHp(-1);
			x += dx;
			y = dx == 0 && dy == 0 ? by - image.getHeight() / 2
					: by + bh + image.getHeight() / 2 + Math.max(dy, 0);
		}
	}

	/**
	 * Where the role's dash (its box moved by dx, dy) meets this monster, or null.
	 */
	public final int[] hitTest(int bx, int by, int bw, int bh, int dx, int dy) {
		if (dying || !visible) {
			return null;
		}
		return GameHolder.sweep(getBounds(), bx, by, bw, bh, dx, dy);
	}

	/**
	 * The role's attack takes damage off; at 0 the monster dies (the boss: the battle is won).
	 */
	public final void strike(int damage) {
		if (dying) {
			return;
		}
		hp -= damage;
		if (hp > 0) {
			return;
		}
		if (boss) {
			active = false;
			dying = true;
			timer = 30;
			GameState.getInstance().setPhase(9);
			GameHolder.kill(x, y, 1000 * GameHolder.getLevel());
		} else {
			reset();
		}
	}

	/**
	 * The monster is beaten (the Attack combo's end): it leaves the field with its score.
	 */
	public final void reset() {
		GameHolder.getMonsters().remove(this);
		GameHolder.kill(x, y, 100 * GameHolder.getLevel());
	}

	public final void lift() {
		lifted = true;
	}

	public final boolean isActive() {
		return active;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final boolean isDying() {
		return dying;
	}

	/**
	 * The boss comes up into the arena.
	 */
	final void enter() {
		visible = true;
		hp = 5 * GameHolder.getLevel();
		Sound.playSound("Sound/OpenStoneLoong.mp3");
	}

	/**
	 * The boss starts its attack.
	 */
	final void activate() {
		active = true;
	}

	/**
	 * One step; false once a monster has left the field.
	 */
	final boolean move(int scroll) {
		if (!boss) {
			y -= lifted ? 24 : scroll + 2;
			return y > -40;
		}
		if (dying) {
			// flashes for 30 steps, then is gone
			if (--timer < 0) {
				dying = false;
				visible = false;
			}
		} else if (active) {
			// sways across the arena and shoots at the role
			timer++;
			x = 240 + (int) (140 * Math.sin(timer / 25.0));
			if (timer % 40 == 0) {
				Sound.playSound("Sound/ShootBoom.mp3");
				GameHolder.fire(x, y - 60, 6);
			}
		} else if (visible && y > 600) {
			y -= 12;
		}
		return true;
	}

	final void draw(Canvas2 g) {
		if (visible && !(dying && (timer & 2) == 0)) {
			g.drawBitmap(image, x, y, 65552);
		}
	}
}
