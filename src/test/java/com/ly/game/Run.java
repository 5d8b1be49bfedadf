package com.ly.game;


import com.ly.a11.engine.ImageLoader;
import com.ly.a11.scene.GameView;
import com.ly.a11.scene.MainMenuScreen;
import com.ly.a11.scene.MainScene;
import com.ly.a11.scene.StatisticsScene;
import com.ly.game.data.GameHolder;
import com.ly.game.data.GameSaver;
import com.ly.game.data.GameState;
import com.ly.game.data.PurchaseDialog;
import com.ly.game.data.RoleActor;

import java.lang.reflect.Constructor;
import java.util.function.BooleanSupplier;

/**
 * A run opened as a player opens it (menu Start on a save whose tutorial is done), launched by a
 * tap; foes placed through the world's own lists.
 */
final class Run {
	// Taps in the back buffer: MainGameUI rects 0, 7, 8; PurchaseDialog Yes/No; PauseUI rects 0..3
	static final int[] PAUSE = { 448, 32 }, ATTACK = { 50, 750 }, LIFT = { 430, 750 }, YES = { 120, 516 },
			NO = { 360, 516 }, RESTART = { 240, 290 }, MENU = { 240, 370 }, SOUND = { 240, 445 },
			RESUME = { 240, 530 };

	final GameHarness game;
	final MainScene scene;

	/** A save with the tutorial [26] and the run's guide [30] done, then slot/value pairs. */
	static int[] save(int... pairs) {
		int[] s = new int[40];
		s[26] = 1;
		s[30] = 1;
		for (int i = 0; i < pairs.length; i += 2) {
			s[pairs[i]] = pairs[i + 1];
		}
		return s;
	}

	Run(int[] save) {
		game = GameHarness.start(save);
		game.waitFor(MainMenuScreen.class);
		game.tap(240, 332);
		scene = game.waitFor(MainScene.class);
	}

	void tap(int[] p) {
		game.tap(p[0], p[1]);
	}

	/** Stops the charge bar and waits until the rocket lets the role fall. */
	void launch() {
		game.tap(240, 200);
		until("the role falls", () -> role().getState() == 1);
	}

	/** Taps Proceed on the statistics screen until it opens a new run. */
	MainScene proceed() {
		until("a new run", () -> {
			// Only the statistics screen gets the tap, never the run it opens.
			if (GameView.getScreen() instanceof StatisticsScene) {
				game.tap(350, 672);
				// A Proceed that took swaps in the next pass, which draws no frame: past it, the
				// check below sees the run and taps no more.
				game.ticks(1);
			}
			return GameView.getScreen() instanceof MainScene && GameView.getScreen() != scene;
		});
		return game.waitFor(MainScene.class);
	}

	static RoleActor role() {
		return GameHolder.getPlayer();
	}

	static PurchaseDialog dialog() {
		return PurchaseDialog.getInstance();
	}

	static int saved(int slot) {
		int[] a = new int[40];
		GameSaver.load("GameInfo", a);
		return a[slot];
	}

	static void until(String what, BooleanSupplier c) {
		long end = System.currentTimeMillis() + 15000;
		while (!c.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				RoleActor r = role();
				throw new AssertionError("never: " + what + " (" + GameView.getScreen().getClass().getSimpleName()
						+ (r == null ? "" : ", role state " + r.getState() + " hp " + r.getHp() + " y " + r.getPosition()[1])
						+ ", dialog " + (r == null ? "" : dialog().state) + ", phase " + GameState.getInstance().phase + ")");
			}
			GameHarness.sleep(5);
		}
	}

	/** A foe of the world's package: Monster(image, x, y, hp, boss), Enemy(kind, x, y), Projectile(x, y, vx, vy). */
	static Object make(String cls, Object... args) {
		try {
			for (Constructor<?> c : Class.forName("com.ly.game.data." + cls).getDeclaredConstructors()) {
				if (c.getParameterCount() == args.length) {
					c.setAccessible(true);
					return c.newInstance(args);
				}
			}
			throw new AssertionError(cls);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	static Object monster(int x, int y) throws Exception {
		Object m = make("Monster", ImageLoader.loadBitmap("MainGame/World/Monster.png"), x, y, 1, false);
		GameHolder.getMonsters().add(m);
		return m;
	}

	@SuppressWarnings("unchecked")
	static void enemy(int kind, int x, int y) {
		GameHolder.getEnemies().add(make("Enemy", kind, x, y));
	}

	/** A shot standing still at (x, y). */
	@SuppressWarnings("unchecked")
	static Object shot(int x, int y) {
		Object p = make("Projectile", x, y, 0, 0);
		GameHolder.getProjectiles().add(p);
		return p;
	}
}
