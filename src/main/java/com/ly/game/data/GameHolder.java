package com.ly.game.data;

import android.graphics.Bitmap;

import com.ly.a11.anim.AnimPlayer;
import com.ly.a11.data.EnemyActor;
import com.ly.a11.engine.Canvas2;
import com.ly.a11.engine.ImageLoader;
import com.ly.a11.engine.Random;
import com.ly.a11.engine.Sound;
import com.ly.a11.scene.MainScene;
import com.ly.a11.scene.StatisticsScene;

import java.io.IOException;
import java.util.Vector;

/**
 * The world of a run: the role, its rocket, the foes, the props, the lava and the boss. MainScene
 * draws it every frame, and every frame that draws also moves it one step.
 */
public final class GameHolder {
	// Images of MainGame/World by index
	static final int ART_MONSTER = 0, ART_ENEMY = 1, ART_SHOT = 6, ART_BOSS = 7, ART_LAVA = 8;
	private static final String[] ART_NAMES = { "Monster", "Enemy3", "Enemy4", "Enemy5", "Enemy6",
			"Enemy7", "Projectile", "Boss", "Lava" };
	// Pick-up sound of each prop: 1 money, 2 HP, the others are items
	private static final String[] PROP_SOUNDS = { "Bomb", "Money", "Hp", "Luck", "Horn", "Vials",
			"Luck" };
	static Bitmap[] art;

	private static GameHolder instance;

	private static int level;
	private static RoleActor player;
	private static EnemyActor rocket;
	private static Lava lava;
	private static Monster boss;
	private static RunRecord record;
	private static SkillBoard board;
	private static PurchaseDialog purchaseDialog;
	private static Vector monsters, enemies, projectiles, items, effects;
	private static boolean bossStage, paused;
	private static float lastDistance;
	private static int spawnGap; // px the field still rises before the next foe comes up

	/**
	 * A prop of kind 0..6 on the field, or a puff (kind -1: effect 1).
	 */
	private static final class Effect {
		final AnimPlayer anim;
		final int kind;
		int x, y;

		Effect(int kind, int x, int y) {
			this.kind = kind;
			this.x = x;
			this.y = y;
			anim = new AnimPlayer(kind < 0 ? MainScene.getDeadAnim() : MainScene.getPropAnim(kind), x, y);
			anim.play(0, kind < 0 ? 0 : -1);
		}
	}

	public static GameHolder getInstance() {
		if (instance == null) {
			instance = new GameHolder();
		}
		return instance;
	}

	/**
	 * Builds the world for the chosen stage; a run on it unlocks the next stage.
	 */
	public final void loadAssets() {
		int stage = GameData.getInfo(1);
		level = stage + 1;
		GameData.unlockNext(stage);

		art = new Bitmap[ART_NAMES.length];
		try {
			for (int i = 0; i < art.length; i++) {
				art[i] = ImageLoader.loadBitmap("MainGame/World/" + ART_NAMES[i] + ".png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		monsters = new Vector();
		enemies = new Vector();
		projectiles = new Vector();
		items = new Vector();
		effects = new Vector();
		record = new RunRecord();
		board = new SkillBoard();
		rocket = new EnemyActor();
		lava = new Lava(art[ART_LAVA]);
		player = new RoleActor();
		player.load();
		purchaseDialog = new PurchaseDialog();
		bossStage = false;
		update();
	}

	public final void releaseAssets() {
		if (bossStage) {
			Sound.stopMusic("Music/BossBack.mp3");
		}
		player.release();
		rocket.release();
		purchaseDialog.release();
		for (int i = 0; i < art.length; i++) {
			art[i].recycle();
		}
		art = null;
		monsters.clear();
		enemies.clear();
		projectiles.clear();
		items.clear();
		effects.clear();
		player = null;
		rocket = null;
		lava = null;
		boss = null;
		purchaseDialog = null;
	}

	/**
	 * Restarts the run: the role back on the rocket's pad, an empty field, the lava down.
	 */
	public final void update() {
		if (bossStage) {
			Sound.stopMusic("Music/BossBack.mp3");
			Sound.playMusic("Music/MainGame.mp3");
		}
		bossStage = false;
		paused = false;
		player.reset();
		monsters.clear();
		enemies.clear();
		projectiles.clear();
		items.clear();
		effects.clear();
		rocket.reset();
		lava.reset();
		record.reset();
		board.setActive(false);
		// No offer is open on a new run
		MainScene.getInstance().setSelectedSlot(-1);
		purchaseDialog.state = -1;
		boss = new Monster(art[ART_BOSS], 240, 900, 0, true);
		GameState.getInstance().endBattle();
		lastDistance = 0;
		spawnGap = 0;
	}

	public final void setPaused(boolean b) {
		paused = b;
		record.setFrozen(b);
	}

	/**
	 * One step of the world unless it is paused or held by the Attack combo, then the world.
	 */
	public final void onDraw(Canvas2 g) {
		if (!paused && !board.isActive()) {
			step();
		}
		ImageLoader.fill(g, 0xFF1A2A5A);
		for (int i = 0; i < monsters.size(); i++) {
			((Monster) monsters.get(i)).draw(g);
		}
		for (int i = 0; i < enemies.size(); i++) {
			((Enemy) enemies.get(i)).draw(g);
		}
		boss.draw(g);
		for (int i = 0; i < effects.size(); i++) {
			Effect e = (Effect) effects.get(i);
			e.anim.draw(g, e.x, e.y);
		}
		for (int i = 0; i < projectiles.size(); i++) {
			((Projectile) projectiles.get(i)).draw(g);
		}
		lava.draw(g);
		if (rocket.getState() != 0) {
			rocket.draw(g, player);
		} else {
			player.draw(g);
		}
	}

	private void step() {
		// Nothing moves once the run has ended.
		if (MainScene.getInstance().getState() == 2) {
			return;
		}
		GameState gs = GameState.getInstance();
		gs.advance();
		// The boss attacks as soon as its entry is over, before the role can use a kept tap
		if (bossStage && gs.phase == 5 && gs.isReady()) {
			boss.activate();
			gs.setPhase(7);
		}
		rocket.update(player);
		player.update();

		int scroll = 0;
		if (!bossStage && !record.isExpired()) {
			// The field rises as fast as the distance grows (foes rise 2 px more on their own); a
			// foe comes up every 60..120 px
			scroll = Math.min((int) ((player.getDistance() - lastDistance) * level), 24);
			spawnGap -= scroll + 2;
			if (spawnGap <= 0) {
				spawn(40 + Random.nextInt(400), 820 + Random.nextInt(60));
				spawnGap = 60 + Random.nextInt(60);
			}
			if (rocket.getState() == 0 && player.isGoalReached()) {
				startBoss(gs);
			}
		}
		lastDistance = player.getDistance();

		for (int i = monsters.size() - 1; i >= 0; i--) {
			if (!((Monster) monsters.get(i)).move(scroll)) {
				monsters.remove(i);
			}
		}
		for (int i = enemies.size() - 1; i >= 0; i--) {
			if (!((Enemy) enemies.get(i)).move(scroll)) {
				enemies.remove(i);
			}
		}
		for (int i = projectiles.size() - 1; i >= 0; i--) {
			if (!((Projectile) projectiles.get(i)).move()) {
				projectiles.remove(i);
			}
		}
		boss.move(0);

		// Foes and shots that reach the falling role hurt it
		int[] b = player.getFrameBounds();
		int state = player.getState();
		if (state == 1) {
			for (int i = monsters.size() - 1; i >= 0; i--) {
				((Monster) monsters.get(i)).pushBy(b[0], b[1], b[2], b[3], 0, 0);
			}
			for (int i = projectiles.size() - 1; i >= 0; i--) {
				((Projectile) projectiles.get(i)).hitTest(b[0], b[1], b[2], b[3], 0, 0);
			}
		}

		// Puffs play once; props rise with the field and are picked up by the role
		for (int i = effects.size() - 1; i >= 0; i--) {
			Effect e = (Effect) effects.get(i);
			e.anim.update();
			if (e.kind < 0) {
				if (e.anim.isDone()) {
					effects.remove(i);
				}
				continue;
			}
			e.y -= scroll + 1;
			if (e.y < -20) {
				effects.remove(i);
			} else if (state != 0 && state != 5
					&& sweep(e.anim.getRect(0, e.x, e.y), b[0], b[1], b[2], b[3], 0, 0) != null) {
				effects.remove(i);
				collect(e.kind);
			}
		}

		if (bossStage) {
			// The lava is the arena's floor once the boss is beaten, until the role lands on it
			lava.setGround(gs.phase == 9 ? 640 : Lava.LOW);
			if (gs.isFinished()) {
				player.settle();
			}
		} else if (rocket.getState() == 0) {
			lava.update(player.getSpeed(), level);
		}
	}

	private static void startBoss(GameState gs) {
		bossStage = true;
		monsters.clear();
		enemies.clear();
		projectiles.clear();
		Sound.pauseMusic("Music/MainGame.mp3");
		Sound.playMusic("Music/BossBack.mp3");
		gs.startBattle();
		boss.enter();
	}

	/**
	 * One in three foes is armed.
	 */
	private static void spawn(int x, int y) {
		if (Random.nextInt(3) == 0) {
			enemies.add(new Enemy(3 + Random.nextInt(5), x, y));
		} else {
			monsters.add(new Monster(art[ART_MONSTER], x, y, level, false));
		}
	}

	/**
	 * A row of three monsters comes up for the Attack combo.
	 */
	static void spawnWave() {
		for (int i = 0; i < 3; i++) {
			monsters.add(new Monster(art[ART_MONSTER], 120 + i * 120, 600, level, false));
		}
	}

	private static void collect(int kind) {
		Sound.playSound("Sound/Props" + PROP_SOUNDS[kind] + ".mp3");
		switch (kind) {
		case 1:
			int icon = Random.nextInt(3);
			StatisticsScene.iconIndices.add(Integer.valueOf(icon));
			GameData.gameInfo[2] += (icon + 1) * 10 * level;
			break;
		case 2:
			player.changeHp(1);
			break;
		default:
			items.add(Integer.valueOf(kind));
			break;
		}
	}

	/**
	 * A foe at (x, y) is beaten: a puff, s points, speed for the role, and one time in three a prop.
	 */
	static void kill(int x, int y, int s) {
		effects.add(new Effect(-1, x, y));
		record.score += s;
		player.addBonus(s);
		MainScene.getInstance().addFloatingText(s, x, y);
		player.accumulate(s / 10);
		if (Random.nextInt(3) == 0) {
			effects.add(new Effect(Random.nextInt(7), x, y));
			Sound.playSound("Sound/EmergeProps.mp3");
		}
	}

	/**
	 * A shot from (x, y) at the role, speed px a step.
	 */
	static void fire(int x, int y, int speed) {
		int[] p = player.getPosition();
		float dx = p[0] - x, dy = p[1] - y;
		float len = (float) Math.sqrt(dx * dx + dy * dy) + 1;
		projectiles.add(new Projectile(x, y, (int) (dx * speed / len), (int) (dy * speed / len)));
	}

	/**
	 * Where the box (x, y, w, h) moved by (dx, dy) first touches rect r: {role x, role y, 0, how far
	 * along the move}, or null when it does not touch r.
	 */
	static int[] sweep(int[] r, int x, int y, int w, int h, int dx, int dy) {
		int[] a = { x, y, w, h }, d = { dx, dy };
		float t0 = 0, t1 = 1;
		for (int i = 0; i < 2; i++) {
			// The box overlaps r on this axis while lo < t * d < hi
			float lo = r[i] - a[i] - a[i + 2], hi = r[i] + r[i + 2] - a[i];
			if (d[i] == 0) {
				if (lo >= 0 || hi <= 0) {
					return null;
				}
			} else {
				t0 = Math.max(t0, Math.min(lo / d[i], hi / d[i]));
				t1 = Math.min(t1, Math.max(lo / d[i], hi / d[i]));
			}
		}
		if (t0 > t1) {
			return null;
		}
		int[] p = player.getPosition();
		return new int[] { p[0] + (int) (dx * t0), p[1] + (int) (dy * t0), 0,
				(int) (t0 * (Math.abs(dx) + Math.abs(dy))) };
	}

	/**
	 * The projectile turns into effect kind (1: the puff, from its frame n) and leaves the field.
	 */
	public static void launch(int kind, int n, Projectile p) {
		projectiles.remove(p);
		Effect e = new Effect(-kind, p.x, p.y);
		e.anim.setFrame(n);
		effects.add(e);
	}

	public static int getLevel() {
		return level;
	}

	public static RoleActor getPlayer() {
		return player;
	}

	public static EnemyActor getRocket() {
		return rocket;
	}

	public static RunRecord getStats() {
		return record;
	}

	public static Lava getLava() {
		return lava;
	}

	public static Vector getItems() {
		return items;
	}

	public static Vector getMonsters() {
		return monsters;
	}

	public static Vector getEnemies() {
		return enemies;
	}

	public static Vector getProjectiles() {
		return projectiles;
	}

	public static Monster getBoss() {
		return boss;
	}

	public static SkillBoard getBoard() {
		return board;
	}

	public static MainScene getScene() {
		return MainScene.getInstance();
	}

	public static PurchaseDialog getPurchaseDialog() {
		return purchaseDialog;
	}

	public static boolean isBossStage() {
		return bossStage;
	}

	/**
	 * The role cannot fall out of the boss arena, except onto the floor once the boss is beaten.
	 */
	public static boolean isHeld() {
		return bossStage && GameState.getInstance().phase != 9;
	}
}
