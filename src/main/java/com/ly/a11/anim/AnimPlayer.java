package com.ly.a11.anim;

import com.ly.a11.engine.Canvas2;

/**
 * Plays one AnimData: the current action and frame, stepped by update(). x, y is the
 * position the layout rects are read at (getRect(i, flag)); draw takes its own position.
 */
public final class AnimPlayer {

	private AnimData data;
	private int x;
	private int y;
	private int action;
	private int frame;
	// -1 loops forever, 0 plays once and holds the last frame, n repeats n more times
	private int loops;

	public AnimPlayer() {
		this(null, 0, 0);
	}

	public AnimPlayer(AnimData d, int x, int y) {
		data = d;
		this.x = x;
		this.y = y;
	}

	/** Uses d from action 0, frame 0. */
	public final void setData(AnimData d) {
		data = d;
		action = 0;
		frame = 0;
	}

	/** Starts action a at frame 0 with the loop count n. */
	public final void play(int a, int n) {
		action = a;
		frame = 0;
		loops = n;
	}

	/** One frame on; at the last frame it wraps while loops remain, else holds. */
	public final void update() {
		if (frame < data.getFrameCount(action) - 1) {
			frame++;
		} else if (loops != 0) {
			frame = 0;
			if (loops > 0)
				loops--;
		}
	}

	/** Frame f of the current action. */
	public final void setFrame(int f) {
		frame = f;
	}

	/** Number of frames in the current action. */
	public final int getFrameCount() {
		return data.getFrameCount(action);
	}

	/** Action a at frame f, the loop count kept. */
	public final void select(int a, int f) {
		action = a;
		frame = f;
	}

	/** Action a at frame 0. */
	public final void selectAction(int a) {
		select(a, 0);
	}

	/**
	 * Rect i of the current frame at the player's position: {x + dx, y + dy, w, h}, or
	 * {x, y, 0, 0} when the frame has no rect i. flag does not change the result.
	 */
	public final int[] getRect(int i, boolean flag) {
		return data.getRect(action, frame, i, x, y);
	}

	/** Rect i of the current frame at (px, py), same form as getRect(i, flag). */
	public final int[] getRect(int i, int px, int py) {
		return data.getRect(action, frame, i, px, py);
	}

	/** Draws the current frame's images at (px + dx, py + dy), left|top. */
	public final void draw(Canvas2 canvas, int px, int py) {
		data.draw(canvas, action, frame, px, py);
	}

	/** True once a played-once action (no loops left) stands at its last frame. */
	public final boolean isDone() {
		return loops == 0 && frame >= data.getFrameCount(action) - 1;
	}

	/** Drops the data; the shared images stay in LayoutCache. */
	public final void release() {
		data = null;
	}
}
