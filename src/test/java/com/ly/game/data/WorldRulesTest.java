package com.ly.game.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ly.a11.engine.Canvas2;
import com.ly.game.GameHarness;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The run's rules on the world's classes: the game is started to the charge bar and sent to the
 * background (its loop stopped), then the test lets the role go as the rocket does and steps the
 * world itself. The nearest foe along a dash is the one hit; touches and shots hurt until death;
 * the lava rises while the role is slow; a stage played unlocks the next.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GameHarness.DrawnSurfaceView.class, qualifiers = "w480dp-h800dp-mdpi")
public final class WorldRulesTest {
	private GameHarness game;
	private final Canvas2 g = new Canvas2();

	/** A run on 3 HP, the loop stopped, the role let go. */
	private RoleActor fly() {
		game = RunJobsTest.startRun(0);
		game.controller.pause();
		GameHarness.sleep(150);
		g.setCanvas(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		g.setPaint(new Paint());
		GameHolder.getStats().setActive(true);
		GameHolder.getRocket().setState(0);
		GameHolder.getPlayer().setState(1);
		return GameHolder.getPlayer();
	}

	/** n steps of the world, as n drawn frames. */
	private void step(int n) {
		for (int i = 0; i < n; i++) {
			GameHolder.getInstance().onDraw(g);
		}
	}

	/** Away with the foes that came up on their own. */
	private static void clear() {
		GameHolder.getMonsters().clear();
		GameHolder.getEnemies().clear();
		GameHolder.getProjectiles().clear();
	}

	@After
	public void stop() {
		if (game != null) {
			game.controller.resume();
			game.stop();
		}
	}

	@Test
	public void theNearestFoeAlongADashIsTheOneHit() {
		RoleActor r = fly();
		for (int i = 0; i < 2; i++) {
			// Both lie within the dash's first step (about 200 px); the nearer one is hit.
			clear();
			int[] p = r.getPosition();
			Monster m = new Monster(GameHolder.art[0], p[0], p[1] + (i == 0 ? 200 : 130), 1, false);
			Enemy e = new Enemy(3, p[0], p[1] + (i == 0 ? 130 : 200));
			GameHolder.getMonsters().add(m);
			GameHolder.getEnemies().add(e);
			int score = GameHolder.getStats().score;
			r.setTouch(p[0], 790);
			step(2);
			assertEquals(3, r.getState());
			while (r.getState() == 3) {
				step(1);
			}
			assertEquals(i == 0, GameHolder.getMonsters().contains(m));
			assertEquals(i == 1, GameHolder.getEnemies().contains(e));
			assertEquals(score + (i == 0 ? 150 : 100), GameHolder.getStats().score);
			while (r.getState() != 1) {
				step(1);
			}
			// the dash's cool-down
			GameHarness.sleep(700);
		}
	}

	@Test
	public void touchesAndShotsHurtUntilTheRoleDies() {
		RoleActor r = fly();
		clear();
		int[] p = r.getPosition();
		Monster m = new Monster(GameHolder.art[0], p[0], p[1] + 60, 1, false);
		GameHolder.getMonsters().add(m);
		step(1);
		assertEquals(2, r.getHp());
		// The falling role passes the monster it touched: it is shoved above and hurts once.
		assertTrue(m.getBounds()[1] + m.getBounds()[3] <= r.getFrameBounds()[1]);
		step(3);
		assertEquals(2, r.getHp());

		clear();
		p = r.getPosition();
		Projectile s = new Projectile(p[0], p[1] + 60, 0, 0);
		GameHolder.getProjectiles().add(s);
		step(1);
		assertEquals(1, r.getHp());
		assertFalse(GameHolder.getProjectiles().contains(s));

		step(2);
		clear();
		p = r.getPosition();
		GameHolder.getMonsters().add(new Monster(GameHolder.art[0], p[0], p[1] + 60, 1, false));
		step(1);
		assertEquals(0, r.getHp());
		assertEquals(5, r.getState());
		// The dead role neither falls nor comes back by setState.
		p = r.getPosition();
		r.setState(1);
		step(3);
		assertEquals(5, r.getState());
		assertEquals(p[1], r.getPosition()[1]);
	}

	@Test
	public void lavaRisesIntoViewWhileTheRoleIsSlow() {
		Lava l = new Lava(null);
		for (int i = 0; i < 133; i++) {
			l.update(7.9f, 1);
		}
		assertFalse(l.isGrounded());
		l.update(7.9f, 1);
		assertTrue(l.isGrounded());
		int y = l.getGroundY();
		l.update(8, 1);
		assertEquals(y + 3, l.getGroundY());
		// Held for 100 steps after a lift, then rising by 1 + level / 2.
		l.halt();
		for (int i = 0; i < 100; i++) {
			l.update(0, 3);
		}
		assertEquals(y + 3, l.getGroundY());
		l.update(0, 3);
		assertEquals(y, l.getGroundY());
		l.moveBy(-500);
		assertEquals(Lava.LOW, l.getGroundY());
	}

	@Test
	public void aStagePlayedUnlocksTheNextUpToTheLast() {
		Arrays.fill(GameData.gameInfo, 0);
		assertEquals(1, GameData.getUnlockedCount(0));
		GameData.unlockNext(1);
		assertEquals(3, GameData.getUnlockedCount(0));
		GameData.unlockNext(0);
		GameData.unlockNext(2);
		assertEquals(3, GameData.getUnlockedCount(0));
	}
}
