package com.ly.a11.data;

import android.graphics.Bitmap;

import com.ly.a11.engine.Canvas2;
import com.ly.a11.engine.ImageLoader;
import com.ly.a11.engine.Sound;
import com.ly.game.data.RoleActor;

import java.io.IOException;

/**
 * The rocket that carries the role up at the start of a run. States: 1 on its pad, 2 fire, 3
 * flying, 0 gone (the role has been let go).
 */
public final class EnemyActor {
	private static final int PAD_Y = 640; // the rocket's bottom on its pad
	private static final int TOP_Y = 346; // its bottom when the role on it is at height 176

	private Bitmap rocket, flame;
	private int state;
	private int y; // bottom of the rocket
	private int timer;

	public EnemyActor() {
		try {
			rocket = ImageLoader.loadBitmap("MainGame/World/Rocket.png");
			flame = ImageLoader.loadBitmap("MainGame/World/Flame.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		reset();
	}

	/**
	 * Back on its pad.
	 */
	public final void reset() {
		state = 1;
		y = PAD_Y;
		timer = 0;
	}

	public final int getState() {
		return state;
	}

	public final void setState(int s) {
		state = s;
		timer = 0;
		if (s == 3) {
			Sound.playSound("Sound/RocketFly.mp3");
		}
	}

	/**
	 * One step: the fire lasts 12 steps; the flight rises to the role's height, and after 50 steps
	 * the role is let go to fall.
	 */
	public final void update(RoleActor player) {
		switch (state) {
		case 2:
			if (++timer > 12) {
				setState(3);
			}
			break;
		case 3:
			timer++;
			y = Math.max(y - Math.min(timer, 20), TOP_Y);
			if (timer > 50) {
				setState(0);
				player.setState(1);
			}
			break;
		}
	}

	/**
	 * Draws the rocket with the role standing on it.
	 */
	public final void draw(Canvas2 g, RoleActor player) {
		if (state == 0) {
			return;
		}
		if (state > 1) {
			g.drawBitmap(flame, 240 + (timer & 1) * 2 - 1, y - 8, 4112);
		}
		g.drawBitmap(rocket, 240, y, 1048592);
		player.drawAt(g, 240, y - rocket.getHeight() - 30);
	}

	public final void release() {
		rocket.recycle();
		flame.recycle();
		rocket = null;
		flame = null;
	}
}
