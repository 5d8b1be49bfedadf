/*
 * Drives skill and rescue purchases through a live run: each test builds a save with Run.save,
 * whose arguments the checks read back as slot/value pairs (slot 2 gold, 3 gems, 4 to 6 tools, 8
 * body HP), launches, then places lava, monsters or shots and taps the skill buttons. Progress is
 * awaited with until on the purchase dialog's state (-1 none, 0 first offer, 2 gem offer, 4 attack
 * combo) and the scene's selected slot. Results are read from GameHolder's lists,
 * GameData.gameInfo and the saved copy. Every test assigns run first, since the @After stops its
 * harness.
 */
package com.ly.game;

import static com.ly.game.Run.dialog;
import static com.ly.game.Run.role;
import static com.ly.game.Run.saved;
import static com.ly.game.Run.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ly.a11.scene.StatisticsScene;
import com.ly.game.data.GameData;
import com.ly.game.data.GameHolder;
import com.ly.game.data.Monster;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 17 through the running game: the skill buttons, the lava and death open PurchaseDialog; an
 * owned tool runs the skill, else gems pay for it; refusing the lava lift or the revive ends the run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GameHarness.DrawnSurfaceView.class, qualifiers = "w480dp-h800dp-mdpi")
public final class SkillJobsTest {
	private Run run;

	@After
	public void stop() {
		run.game.stop();
	}

	/**
	 * The tests expect the world to be frozen while an offer or the combo is up, and running again
	 * once it closes.
	 */
	private boolean frozen() {
		return GameHolder.getStats().isFrozen();
	}

	@Test
	public void liftWithToolPushesLavaBackLiftsMonstersClearsShotsThenOneNoEndsTheRun() throws Exception {
		// Stage 3 (a slow fall), one Lift tool [5], 8 HP
		run = new Run(Run.save(1, 2, 5, 1, 8, 5));
		run.launch();
		GameHolder.getLava().moveBy(300);
		Monster m = (Monster) Run.monster(60, 760);
		Object shot = Run.shot(420, 700);
		int lava = GameHolder.getLava().getGroundY();
		run.tap(Run.LIFT);
		// The Lift slot reaching 0 shows the owned tool was spent instead of gems.
		until("the Lift runs", () -> GameData.gameInfo[5] == 0);
		// One more step, so the step that clears the shots has finished before they are checked.
		run.game.ticks(1);
		assertFalse(GameHolder.getProjectiles().contains(shot));
		assertTrue(GameHolder.getLava().getGroundY() >= lava + 30);
		// Lifted monsters rise 24 px a step (the field alone moves them about 12)
		int y = m.getBounds()[1], f = GameHarness.DrawnSurfaceView.frames;
		run.game.ticks(10);
		int y1 = m.getBounds()[1], f1 = GameHarness.DrawnSurfaceView.frames;
		assertTrue((y - y1) / (f1 - f) >= 20);
		assertEquals(0, GameData.gameInfo[5]);
		assertEquals(0, saved(5));
		// State 1 means the run keeps falling after the Lift.
		assertEquals(1, run.scene.getState());
		// The lava's next offer ends the run on one No
		GameHolder.getLava().moveBy(500);
		// Slot 1 marks the lava's Lift offer; with the tool used up, No on it ends the run.
		until("the lift offer", () -> dialog().state == 0 && run.scene.getSelectedSlot() == 1);
		run.tap(Run.NO);
		run.game.waitFor(StatisticsScene.class);
	}

	@Test
	public void liftOfferTakesGemsOnceThenRefusesWhenShortAndTheRunGoesOn() {
		// No Lift tool and 60 gems: the first Yes costs 50 and leaves 10, too few for a second
		// Lift.
		run = new Run(Run.save(1, 2, 3, 60, 8, 5));
		run.launch();
		Object shot = Run.shot(420, 700);
		run.tap(Run.LIFT);
		until("the offer", () -> dialog().state == 2);
		assertTrue(frozen());
		run.tap(Run.YES);
		until("the Lift runs", () -> dialog().state == -1);
		// Lets the main looper post the toast before it is read.
		run.game.idleMain();
		assertEquals("Success! Cost:  Gem 50", ShadowToast.getTextOfLatestToast());
		assertEquals(10, saved(3));
		assertFalse(GameHolder.getProjectiles().contains(shot));
		// 10 gems: the toast, nothing taken, the offer stays; No leaves the run going
		run.tap(Run.LIFT);
		until("the offer", () -> dialog().state == 2);
		run.tap(Run.YES);
		run.game.idleMain();
		assertEquals("Gold/Gem Not Enough!", ShadowToast.getTextOfLatestToast());
		// A refused payment keeps the gem offer open rather than closing it.
		assertEquals(2, dialog().state);
		assertEquals(10, GameData.gameInfo[3]);
		run.tap(Run.NO);
		assertEquals(-1, dialog().state);
		assertFalse(frozen());
		assertEquals(1, run.scene.getState());
		assertEquals(0, saved(5));
	}

	@Test
	public void attackComboStrikesEachMonsterThenTheWorldResumes() throws Exception {
		run = new Run(Run.save(1, 2, 4, 1, 8, 5));
		run.launch();
		// Item 3 in the list lets the Attack button start the combo; without it the button is
		// refused.
		GameHolder.getItems().add(Integer.valueOf(3));
		Monster[] mine = { (Monster) Run.monster(120, 700), (Monster) Run.monster(360, 700) };
		int score = GameHolder.getStats().score;
		run.tap(Run.ATTACK);
		until("the combo", () -> dialog().state == 4);
		assertTrue(frozen() && GameHolder.getBoard().isActive());
		Object[] foes = GameHolder.getMonsters().toArray();
		// The role is drawn striking above each monster in turn
		int[] spot = new int[4], seen = new int[2];
		for (int i = 0; i < 2; i++) {
			int[] b = mine[i].getBounds();
			spot[2 * i] = b[0] + b[2] / 2;
			spot[2 * i + 1] = b[1] - b[3];
		}
		int[] before = { run.game.pixel(spot[0], spot[1]), run.game.pixel(spot[2], spot[3]) };
		// Polls while the combo runs, flagging each probe whose pixel has changed from its first
		// capture; both must change at some point.
		while (dialog().state == 4) {
			for (int i = 0; i < 2; i++) {
				seen[i] |= run.game.pixel(spot[2 * i], spot[2 * i + 1]) != before[i] ? 1 : 0;
			}
			GameHarness.sleep(3);
		}
		run.game.ticks(1);
		assertEquals(1, seen[0] & seen[1]);
		for (Object m : foes) {
			assertFalse(GameHolder.getMonsters().contains(m));
		}
		// Each foe present when the combo began scores 300, so two foes add 600.
		assertEquals(score + foes.length * 300, GameHolder.getStats().score);
		assertFalse(frozen() || GameHolder.getBoard().isActive());
		assertEquals(0, saved(4));
		// A growing y shows the role falling again.
		float y = role().getPosY();
		run.game.ticks(3);
		assertTrue(role().getPosY() > y);
	}

	@Test
	public void skillsAreRefusedOnTheRocketAndAttackWithoutAnItem() {
		// One Attack and one Lift tool, with no Start tap on the charge bar: the rocket is still
		// flying when the taps come.
		run = new Run(Run.save(4, 1, 5, 1));
		run.game.tap(240, 200);
		until("the rocket fires", () -> run.scene.getState() == 1);
		run.tap(Run.LIFT);
		run.tap(Run.ATTACK);
		assertNotEquals(0, GameHolder.getRocket().getState());
		assertEquals(-1, run.scene.getSelectedSlot());
		assertEquals(-1, dialog().state);
		// The AND is 1 when both tool counts are still 1, so neither tool was spent.
		assertEquals(1, GameData.gameInfo[4] & GameData.gameInfo[5]);
	}

	@Test
	public void lavaReachedOffersTheLiftAndNoEndsTheRun() {
		run = new Run(Run.save(8, 5));
		run.launch();
		GameHolder.getLava().moveBy(500);
		until("the lift offer", () -> dialog().state == 0 && run.scene.getSelectedSlot() == 1);
		assertTrue(frozen());
		run.tap(Run.NO);
		run.game.waitFor(StatisticsScene.class);
	}

	/** Shots in the role's way until it dies: the death animation, then the revive offer. */
	private void die() {
		// Three shots at 100, 170 and 240 px below the role, so the falling role meets them.
		int y = role().getPosition()[1];
		for (int i = 0; i < 3; i++) {
			Run.shot(240, y + 100 + 70 * i);
		}
		// State 5 is death; no offer appears until its animation is over, then slot 2 marks the
		// revive offer.
		until("death", () -> role().getState() == 5);
		assertEquals(-1, dialog().state);
		until("the revive offer", () -> dialog().state == 0 && run.scene.getSelectedSlot() == 2);
		assertTrue(frozen());
	}

	@Test
	public void reviveTakesTheToolOfSlot6ThenGoldAndGems() {
		// 3 HP, no Lift tool [5], one Revive tool [6], 5000 gold and 20 gems
		run = new Run(Run.save(1, 2, 2, 5000, 3, 20, 6, 1));
		run.launch();
		die();
		run.tap(Run.YES);
		until("the revive", () -> dialog().state == -1);
		run.game.ticks(1);
		assertEquals(3, role().getHp());
		assertEquals(1, role().getState());
		assertEquals(0, saved(6));
		assertEquals(5000, saved(2));
		die();
		run.tap(Run.YES);
		until("the offer", () -> dialog().state == 2);
		run.tap(Run.YES);
		until("the revive", () -> dialog().state == -1);
		run.game.ticks(1);
		assertEquals(3, role().getHp());
		// With no tool left, the second revive goes to the paid offer, which takes all 5000 gold
		// and 20 gems.
		assertEquals(0, saved(2) + saved(3));
	}

	@Test
	public void reviveRefusedEndsTheRun() {
		// No revive tool and no gold or gems, so the only way out of the offer is No.
		run = new Run(Run.save(1, 2));
		run.launch();
		die();
		run.tap(Run.NO);
		run.game.waitFor(StatisticsScene.class);
	}
}
