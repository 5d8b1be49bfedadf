package com.ly.game.data;

import com.ly.a11.engine.Canvas2;

/**
 * Runs a bought skill for PurchaseDialog and holds the world while the Attack combo plays
 * (GameHolder.getBoard).
 */
public final class SkillBoard {
	private boolean active;

	/**
	 * Starts the Attack combo; the combo needs a monster on the field.
	 */
	public final void open() {
		if (GameHolder.getMonsters().size() == 0) {
			GameHolder.spawnWave();
		}
		active = true;
	}

	public final void update() {
		GameHolder.getPlayer().performSkill();
	}

	public final void draw(Canvas2 c) {
		GameHolder.getPlayer().drawTargets(c);
	}

	/**
	 * The lift or the revive was refused: the run ends.
	 */
	public final void close() {
		active = false;
		GameHolder.getPlayer().settle();
	}

	public final void setActive(boolean b) {
		active = b;
	}

	public final boolean isActive() {
		return active;
	}
}
