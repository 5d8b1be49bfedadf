package com.ly.game.data;

/**
 * The run's clock and figures: GameHolder.getStats() returns it.
 */
public final class RunRecord {
	public int score;

	private boolean running; // from the launch to the end of the run
	private boolean frozen; // the world is paused

	public final void setActive(boolean b) {
		running = b;
	}

	/**
	 * Holds while the clock does not run: on the pad and after the end.
	 */
	public final boolean isExpired() {
		return !running;
	}

	public final boolean isFrozen() {
		return frozen;
	}

	final void setFrozen(boolean b) {
		frozen = b;
	}

	final void reset() {
		running = false;
		frozen = false;
		score = 0;
	}
}
