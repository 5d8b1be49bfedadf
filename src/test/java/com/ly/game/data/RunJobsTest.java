package com.ly.game.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.ly.a11.scene.GameView;
import com.ly.a11.scene.MainMenuScreen;
import com.ly.a11.scene.MainScene;
import com.ly.a11.scene.ShopScreen;
import com.ly.a11.scene.StatisticsScene;
import com.ly.game.GameHarness;
import com.ly.stub.AdServices;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Jobs 14, 15, 16 and 21 as a player runs them: a save on stage 0 with the tutorial done, Start,
 * the charge bar, the flight, the fall-out and the statistics. The role moves by taps and tilt
 * only; foes and props are put in the world's lists while the activity is in the background (the
 * loop stopped), then the player comes back and taps Resume.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GameHarness.DrawnSurfaceView.class, qualifiers = "w480dp-h800dp-mdpi")
public final class RunJobsTest {
	private GameHarness game;
	private MainScene scene;

	/** Starts on a save with 500 gold, 8 HP (body 5), tips done, signed in today; taps Start. */
	static GameHarness startRun(int body) {
		int[] save = new int[40];
		save[2] = 500;
		save[8] = body;
		save[26] = save[29] = save[30] = 1;
		Calendar c = Calendar.getInstance();
		RuntimeEnvironment.getApplication().getSharedPreferences("SAVE_SIGN", 0).edit()
				.putInt("DATE_YEAR", c.get(Calendar.YEAR)).putInt("DATE_MONTH", c.get(Calendar.MONTH))
				.putInt("DATE_DAY", c.get(Calendar.DAY_OF_MONTH)).commit();
		GameHarness game = GameHarness.start(save);
		game.waitFor(MainMenuScreen.class);
		game.tap(240, 332);
		game.waitFor(MainScene.class);
		return game;
	}

	@Before
	public void start() {
		game = startRun(5);
		scene = MainScene.getInstance();
	}

	@After
	public void stop() {
		tilt(0);
		game.stop();
	}

	static boolean until(BooleanSupplier c) {
		long end = System.currentTimeMillis() + 10000;
		while (!c.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			GameHarness.sleep(2);
		}
		return true;
	}

	private static RoleActor role() {
		return GameHolder.getPlayer();
	}

	private static int[] pos() {
		return role().getPosition();
	}

	/** Taps the charge bar and waits for the role to be let go. */
	private void launch() {
		game.tap(240, 600);
		assertTrue(until(() -> role().getState() == 1));
	}

	/** Away from the game (pause menu), foes cleared, r placing things; back and Resume. */
	private void aside(Runnable r) {
		game.controller.pause();
		GameHarness.sleep(150);
		GameHolder.getMonsters().clear();
		GameHolder.getEnemies().clear();
		GameHolder.getProjectiles().clear();
		r.run();
		game.controller.resume();
		game.tap(240, 530);
	}

	/** A prop of kind k on the field at (x, y), as a beaten foe drops it. */
	@SuppressWarnings("unchecked")
	private static void addProp(int k, int x, int y) {
		try {
			Constructor<?> c = Class.forName(GameHolder.class.getName() + "$Effect")
					.getDeclaredConstructor(int.class, int.class, int.class);
			c.setAccessible(true);
			Field f = GameHolder.class.getDeclaredField("effects");
			f.setAccessible(true);
			((Vector) f.get(null)).add(c.newInstance(k, x, y));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The device tilted: x above 2 left edge down, below -2 right. */
	private void tilt(float x) {
		SensorManager sm = (SensorManager) game.activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { x, 0, 9.8f }).build());
	}

	@Test
	public void job14ChargeBarThenTheRocketFiresFliesAndLetsGo() {
		HashSet<Integer> bar = new HashSet<Integer>();
		for (int i = 0; i < 8; i++) {
			int[] column = new int[396];
			GameHarness.DrawnSurfaceView.screen.getPixels(column, 0, 1, 22, 300, 1, 396);
			bar.add(java.util.Arrays.hashCode(column));
			game.ticks(1);
		}
		assertTrue(bar.size() > 2);
		game.tap(240, 600);
		// The rocket fires and the scene turns to state 1 in the same update.
		assertTrue(until(() -> GameHolder.getRocket().getState() == 2 && scene.getState() == 1));
		assertTrue(until(() -> GameHolder.getRocket().getState() == 3));
		float d = role().getDistance();
		assertTrue(until(() -> GameHolder.getRocket().getState() == 0));
		assertEquals(1, role().getState());
		assertTrue(role().getDistance() > d);
		int y = pos()[1];
		game.ticks(3);
		assertTrue(pos()[1] > y);
	}

	@Test
	public void job15TiltMovesTheFallingRole() {
		launch();
		game.ticks(2);
		assertEquals(240, pos()[0]);
		tilt(5);
		assertTrue(until(() -> pos()[0] == 30));
		tilt(-5);
		assertTrue(until(() -> pos()[0] == 450));
	}

	@Test
	public void job15ATapMoreThan30DegreesOffStartsNoDash() {
		launch();
		// Released 220 px right of and 130 px below the falling role, which is about a frame
		// (26 px) lower when the step reads it: 60 to 70 degrees off straight down
		game.touch(MotionEvent.ACTION_DOWN, 460, 790);
		game.touch(MotionEvent.ACTION_UP, pos()[0] + 220, pos()[1] + 130);
		game.ticks(4);
		assertEquals(240, pos()[0]);
	}

	@Test
	public void job15ADashStopsAtAMonsterOrEnemyScoresAndReturns() {
		launch();
		Object[] foe = new Object[1];
		for (int i = 0; i < 2; i++) {
			boolean monster = i == 0;
			aside(() -> {
				int[] p = pos();
				foe[0] = monster ? new Monster(GameHolder.art[0], p[0], p[1] + 450, 1, false)
						: new Enemy(3, p[0], p[1] + 450);
				(monster ? GameHolder.getMonsters() : GameHolder.getEnemies()).add(foe[0]);
			});
			game.tap(pos()[0], 790);
			assertTrue(until(() -> role().getState() == 3));
			// It stops where its box (60 high) meets the foe, which has risen a step since.
			int top = monster ? ((Monster) foe[0]).getBounds()[1] : (Integer) field(foe[0], "y") - 24;
			assertTrue(Math.abs(pos()[1] + 30 - top) < 30);
			int score = monster ? 100 : 250;
			// The speed of the last step before the hit, as it decays each step
			float[] speed = { role().getSpeed() };
			assertTrue(until(() -> {
				float s = role().getSpeed();
				if (GameHolder.getStats().score == score) {
					return true;
				}
				speed[0] = s;
				return false;
			}));
			assertTrue(role().getSpeed() > speed[0] + 5);
			boolean shown = false;
			for (Object t : ((Vector) field(scene, "floatingTexts")).toArray()) {
				shown |= ((int[]) t)[4] == (monster ? 100 : 150);
			}
			assertTrue(shown);
			assertTrue(until(() -> role().getState() == 1 && pos()[1] == 176));
		}
	}

	@Test
	public void job15TouchesAndShotsHurtPropsHelp() {
		launch();
		int[] hp = new int[1];
		aside(() -> {
			hp[0] = role().getHp();
			// met a few steps on, once a hurt taken at the launch has worn off
			GameHolder.getMonsters().add(new Monster(GameHolder.art[0], pos()[0], pos()[1] + 120, 1, false));
		});
		assertTrue(until(() -> role().getHp() == hp[0] - 1));
		aside(() -> {
			hp[0] = role().getHp();
			GameHolder.getProjectiles().add(new Projectile(pos()[0], pos()[1] + 120, 0, 0));
		});
		// The shot hurts in one step and leaves the list in the next
		assertTrue(until(() -> role().getHp() == hp[0] - 1 && GameHolder.getProjectiles().isEmpty()));
		aside(() -> {
			hp[0] = role().getHp();
			for (int k = 1; k < 5; k++) {
				addProp(k, pos()[0], pos()[1] + 60);
			}
		});
		assertTrue(until(() -> GameHolder.getItems().size() == 2));
		// The step that picks them up ends with its frame
		game.ticks(1);
		assertTrue(GameHolder.getItems().contains(3) && GameHolder.getItems().contains(4));
		assertEquals(hp[0] + 1, role().getHp());
		assertEquals(1, StatisticsScene.iconIndices.size());
		int icon = (Integer) StatisticsScene.iconIndices.get(0);
		assertEquals(500 + (icon + 1) * 10, GameData.gameInfo[2]);
	}

	@Test
	public void job16FallingOutSavesFadesAndShowsTheFigures() {
		launch();
		assertTrue(until(() -> scene.getState() == 2));
		int[] t = StatisticsScene.targets.clone();
		assertEquals((int) role().getDistance(), t[0]);
		assertTrue(GameHolder.getLava().getGroundY() < Lava.LOW);
		int[] saved = new int[40];
		GameSaver.load("GameInfo", saved);
		assertEquals(t[0], saved[25]);
		assertEquals(t[2], saved[24]);
		assertEquals(500 + t[2], saved[2]);
		assertEquals(1, saved[28]);
		assertTrue(until(() -> game.pixel(240, 400) == -1));
		StatisticsScene stats = game.waitFor(StatisticsScene.class);
		assertTrue(until(() -> ((int[]) field(stats, "displayed"))[3] == t[3]));
		game.ticks(2);
		game.tap(350, 672);
		assertNotSame(scene, game.waitFor(MainScene.class));
		assertEquals(0, MainScene.getInstance().getState());
		assertEquals(1, GameHolder.getRocket().getState());
	}

	@Test
	public void job21FiguresCountInOrderIconsOnePerTenTicksShop() {
		launch();
		aside(() -> {
			addProp(1, pos()[0], pos()[1] + 60);
			addProp(1, pos()[0], pos()[1] + 60);
		});
		assertTrue(until(() -> GameView.getScreen() instanceof StatisticsScene
				&& field(GameView.getScreen(), "displayed") != null));
		StatisticsScene stats = (StatisticsScene) GameView.getScreen();
		int[] t = StatisticsScene.targets;
		boolean counting = false;
		int[] icon = { game.pixel(417, 477), game.pixel(385, 477) };
		while (stats.tickCount < 25) {
			int[] d = ((int[]) field(stats, "displayed")).clone();
			for (int i = 1; i < 4; i++) {
				// a figure moves only once the one before it is reached
				assertTrue(d[i] == 0 || d[i - 1] == t[i - 1]);
			}
			counting |= d[0] > 0 && d[0] < t[0];
			int ticks = stats.tickCount;
			if (ticks > 4 && ticks < 8) {
				icon = new int[] { game.pixel(417, 477), game.pixel(385, 477) };
			} else if (ticks > 13 && ticks < 18) {
				assertNotEquals(icon[0], game.pixel(417, 477));
				assertEquals(icon[1], game.pixel(385, 477));
			}
			GameHarness.sleep(2);
		}
		game.ticks(1);
		assertNotEquals(icon[1], game.pixel(385, 477));
		assertTrue(counting);
		int[] d = (int[]) field(stats, "displayed");
		for (int i = 0; i < 4; i++) {
			assertEquals(t[i], d[i]);
		}
		assertEquals(t[4], d[4] + d[2]);
		assertTrue(AdServices.requests.contains("interstitial"));
		assertTrue(AdServices.requests.contains("place:4"));
		game.tap(130, 672);
		game.waitFor(ShopScreen.class);
	}
}
