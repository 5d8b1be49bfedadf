package com.ly.game;

import static com.ly.game.Run.role;
import static com.ly.game.Run.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.ly.a11.engine.ImageLoader;
import com.ly.a11.scene.MainScene;
import com.ly.a11.scene.StatisticsScene;
import com.ly.game.data.GameHolder;
import com.ly.game.data.GameState;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 19 and 20 through the running game: dashes carry the role to the goal distance, the boss
 * stage runs GameState's phases until the run settles; the first run's two guide tips.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GameHarness.DrawnSurfaceView.class, qualifiers = "w480dp-h800dp-mdpi")
public final class BossAndGuideTest {
	private Run run;
	private final GameState gs = GameState.getInstance();

	@After
	public void stop() {
		run.game.stop();
	}

	/**
	 * While cond holds: once the role falls, a tap that dashes at a foe (an armed one of kind 7 placed
	 * straight below: a hit adds 35 speed) or at the boss; waits until the role dashes.
	 */
	private void dash(BooleanSupplier cond, boolean foe) {
		until("the role falls", () -> !cond.getAsBoolean() || role().getState() == 1);
		if (cond.getAsBoolean()) {
			int y = role().getPosition()[1];
			int[] b = GameHolder.getBoss().getBounds();
			if (foe) {
				Run.enemy(7, 240, Math.min(y + 520, 800));
				run.game.tap(240, Math.min(y + 400, 790));
			} else {
				run.game.tap(b[0] + b[2] / 2, b[1] + b[3] / 2);
			}
			until("a dash", () -> !cond.getAsBoolean() || role().getState() != 1);
		}
	}

	@Test
	public void goalDistanceOpensTheBossStageWhoseFallSettlesTheRun() throws Exception {
		// 8 HP, Shoes5 (slow decay, short dash cooldown), speed jewel [15], Weapon2 (3 damage)
		run = new Run(Run.save(8, 5, 9, 5, 15, 3, 7, 2));
		// The charge bar stopped at its bottom: the lowest level, the nearest goal (role stats[8] * 100)
		int marker = ImageLoader.loadBitmap("MainGame/UI/Charge.png").getPixel(24, 6);
		run.game.touch(MotionEvent.ACTION_DOWN, 240, 200);
		until("the bar at its bottom", () -> run.game.pixel(22, 696) == marker);
		run.game.touch(MotionEvent.ACTION_UP, 240, 200);
		until("the role falls", () -> role().getState() == 1);
		int skillIcon = run.game.pixel(50, 750);
		while (!GameHolder.isBossStage()) {
			dash(() -> !GameHolder.isBossStage(), true);
		}
		run.game.ticks(2);
		assertTrue(role().isGoalReached());
		assertEquals(5, gs.phase);
		assertEquals(8, gs.screen);
		assertNotEquals(skillIcon, run.game.pixel(50, 750));
		// Held in the arena, no distance; the warning banner blocks a dash
		until("the role is back up", () -> role().getState() == 1);
		float d = role().getDistance();
		int y = role().getPosition()[1];
		run.game.tap(240, 700);
		assertTrue(gs.phase == 5 || !gs.isReady());
		assertEquals(1, role().getState());
		assertEquals(y, role().getPosition()[1]);
		assertEquals(d, role().getDistance(), 0f);
		// The kept tap waits out the warning: no dash before the boss attacks
		until("the attack", () -> gs.phase == 7);
		assertEquals(1, role().getState());
		until("the boss attacks", () -> gs.phase == 7 && gs.isReady());
		assertTrue(GameHolder.getBoss().isActive());
		while (gs.phase == 7) {
			dash(() -> gs.phase == 7, false);
		}
		assertEquals(9, gs.phase);
		assertTrue(GameHolder.getBoss().isDying());
		until("the landing", () -> gs.phase == 10);
		assertEquals(10, gs.screen);
		run.game.waitFor(StatisticsScene.class);
	}

	@Test
	public void firstRunShowsBothTipsThatBlockUntilTappedASecondRunNone() {
		// Guide not done; stage 3 so the role still falls 2 s after the launch
		run = new Run(Run.save(30, 0, 1, 2, 8, 5));
		assertEquals(-1, gs.dialog);
		until("the charge bar tip", () -> gs.dialog == 0);
		assertEquals(1, gs.mode);
		// A tap on the bar only closes the tip
		run.game.tap(22, 500);
		until("the tip closes", () -> gs.dialog == -1);
		assertEquals(0, run.scene.getState());
		assertEquals(1, GameHolder.getRocket().getState());
		long launch = System.currentTimeMillis();
		run.launch();
		until("the dash tip", () -> gs.dialog == 1);
		assertTrue(System.currentTimeMillis() - launch >= 2000);
		assertEquals(1, run.scene.getState());
		// The pause button is covered: the tap closes the tip only
		run.tap(Run.PAUSE);
		assertFalse(GameHolder.getStats().isFrozen());
		assertEquals(-1, gs.dialog);
		assertEquals(1, Run.saved(30));
		run.game.waitFor(StatisticsScene.class);
		MainScene next = run.proceed();
		run.game.ticks(40);
		assertEquals(-1, gs.dialog);
		// The bar still waits for the launch tap
		assertEquals(0, next.getState());
		long second = System.currentTimeMillis();
		run.launch();
		until("2.2 s after the launch", () -> System.currentTimeMillis() - second > 2200);
		assertEquals(-1, gs.dialog);
	}
}
