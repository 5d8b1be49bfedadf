/*
 * Runs the player character: load builds its sprite from save data and reset derives every stat,
 * then update, called once per frame, drives a state machine held in stats[0]. The states are 0
 * idle, 1 falling, 2 jumping toward a point, 3 attacking, 4 returning to height 176 and 5 dying.
 * Touches stored by setTouch are turned into jumps by jumpToTarget during states 1 and 4, and hits
 * found while jumping lead through the attack back to the return climb. Finishing a run goes
 * through settle, which fills StatisticsScene.targets and updates save slots. load must run before
 * any other method because it allocates stats and stateTimers, and release nulls them again.
 */
package com.ly.game.data;

import com.ly.game.MainActivity;
import com.ly.a11.anim.AnimData;
import com.ly.a11.anim.AnimPlayer;
import com.ly.a11.core.Actor;
import com.ly.a11.engine.Canvas2;
import com.ly.a11.engine.ImageLoader;
import com.ly.a11.engine.Sound;
import com.ly.a11.scene.GameView;
import com.ly.a11.scene.MainScene;
import com.ly.a11.scene.StatisticsScene;

import java.util.Vector;

/**
 * 玩家角色类
 */

public final class RoleActor extends Actor{
	/**
	 * Animation indices used here: 0 idle, 1 left or default jump, 2 straight jump, 3 right jump,
	 * 4 death.
	 */
	private AnimPlayer sprite;                            //角色动画
	/**
	 * Added to every accumulate score, rises by one on every fifth accumulate call and is capped
	 * at maxGain.
	 */
	private float gainAccum; //能量积累
	
	/**
	 * Grows by speed each frame (states 1 to 4 outside boss stages, state 0 unless stats are
	 * expired or frozen); settle reports it as reward[0].
	 */
	private float distance; //距离
	/**
	 * Stored divided by the level; getSpeed multiplies the level back in.
	 */
	private float speed; //速度
	
	/**
	 * Set in reset as 480/stats[7] and 800/stats[6]; with level 2 that is 120 px sideways per tilt
	 * frame and about 13.3 px down per falling frame.
	 */
	private float stepX; //移动坐标变化量
	private float stepY;
	
	private float maxGain; //最大能量提升数
	/**
	 * (6-saveData[9])/level/100, the share of speed lost per active frame; saveData[9]=2 at level
	 * 2 gives 0.02, so 2% per frame.
	 */
	private float decayRate; //速度衰减率
	
	/**
	 * hitCount goes up in accumulate and down on each hit taken.
	 */
	private int hitCount, stepCounter; //记步数
	private int tickCounter; //宝石能量自动累积点数
	
	/**
	 * Compared with stats[4] so that jumps are spaced by at least that many milliseconds.
	 */
	private long lastJumpTime; //上次拖动事件发生时间
	
	/**
	 * Indexed by the upgrade type, so only types 0 to 5 are accepted.
	 */
	private static final int[] UPGRADE_PERCENT = {50, 70, 100, 120, 140, 170}; //强化提升升血百分比
	
	/**
	 * Counts every update; the low-health heartbeat plays when it is a multiple of the level.
	 */
	private int frameCounter; //动画帧数计数器
	
	/**
	 * Set to level*2 frames after a hit or a revive and decremented every active frame, so it
	 * keeps going negative; while positive, damage is ignored, the sprite blinks and jumps skip
	 * monster and projectile collisions.
	 */
	private int invincibleTimer; //昏眩时间
	
	/**
	 * Both are added to the distance to form the run score in settle.
	 */
	private int bonusScore; //效果加成分数
	private int bonusCount;
	
	/**
	 * Float position; stats[9] and stats[10] hold the int copies used for drawing and hit tests,
	 * and every move writes both.
	 */
	private float posX;
	private float posY;
	
	/**
	 * 0 after reset, otherwise the last direction reported by MainActivity.getTilt (1 moves left,
	 * 2 right).
	 */
	private int lastTilt; //上次倾斜方向
	
	private int tiltIndex; //倾斜加速索引
	private int[] tiltOffsets = {-40, -28, -16, -4, 8, 20, 32}; //倾斜移动速度偏移
	
	/**
	 * At most one of the two is kept when a jump ends in state 3; it receives the blow when the
	 * attack animation finishes.
	 */
	private Enemy targetEnemy; //攻击目标
	private Monster targetMonster;

	/**
	 * 0 state, 1 max hp, 2 hp, 3 attack, 4 jump cooldown in ms, 5 speed cut percent, 6 and 7 level
	 * multiples, 8 the value scaled by upgrade, 9 and 10 position, 11 and 12 jump or return
	 * target.
	 */
	private int[] stats; //记录当前各属性值
	/**
	 * 2 jump steps left, 3 attack frame, 4 return steps left, 5 death frame.
	 */
	private int stateTimers[]; //动画时序计数器

	/**
	 * Reset to 0,0 once read; a 0 y is never below the character, so it never starts a jump.
	 */
	private int touchX, touchY; //触摸点

	private int attackStart = 1;
	private int attackEnd = 2;
	/**
	 * Index of the monster currently attacked by the slot 0 skill combo; drawTargets draws over
	 * monsters 0 to this index.
	 */
	private int attackIndex; //攻击索引
	/**
	 * Counts performSkill calls after the combo's last monster; past 14 the combo is torn down.
	 */
	private int comboDone; //连击结束后的计数
	
	/**
	 * Any tilt value other than 1 or 2 leaves posX as it is but still applies the clamp below.
	 */
	private void updateTilt() {
		switch (MainActivity.getTilt()) {
		case 1:
			if (lastTilt==1) {
				tiltIndex++;
				if (tiltIndex >= tiltOffsets.length) {
					tiltIndex = tiltOffsets.length-1;
				}
			} else {
				tiltIndex = 0;
				lastTilt = 1;
			}
			// Each repeated tilt in the same direction moves one entry further along tiltOffsets
			// and stops at the last one. The factor therefore grows from 0.60 to 1.32. With level
			// 2, stepX is 480/4 = 120, so the first step moves 72 px.
			posX -= stepX * (tiltOffsets[tiltIndex]+100)/100;
			break;
		case 2:
			if (lastTilt==2) {
				tiltIndex++;
				if (tiltIndex >= tiltOffsets.length) {
					tiltIndex = tiltOffsets.length-1;
				}
			} else {
				tiltIndex = 0;
				lastTilt = 2;
			}
			posX += stepX * (tiltOffsets[tiltIndex]+100)/100;
			break;
		}

		// Keeps the character between x 30 and 450.
		if (posX < 30) {
			posX = 30;
		} else if (posX > 450) {
			posX = 450;
		}

		stats[9] = (int)posX;
	}

	/**
	 * Turns a pending touch into a jump; nothing happens during the blocked phases and screens,
	 * which also leaves the touch pending.
	 */
	private void jumpToTarget() {
		GameState gameState = GameState.getInstance();
		if((gameState.phase==7&&!gameState.isReady()) ||
				(gameState.phase==5&&!gameState.isReady()) ||
				gameState.screen == 8 ||
				gameState.screen == 10) {
			return;
		}
		
		long now = GameView.getElapsedTime();
		// Returns before the touch is cleared, so a touch made during the cooldown is kept and
		// used once the cooldown ends. stats[4] is (7-saveData[9])*100 ms; for example
		// saveData[9]=2 gives 500 ms.
		if (now - lastJumpTime < stats[4]) {
			return;
		}
		int x = stats[9];
		int y = stats[10];
		
		// Only touches below the character (greater y) can start a jump; others are discarded.
		if (touchY < y+1) {
			touchX = touchY = 0;
			return;
		}

		lastJumpTime = now;
		// Angle from straight down; for the character at (240,176) and a touch at (300,376),
		// atan(60/200) is 0.29 rad, about 16.7 degrees.
		double angle = Math.atan(Math.abs(touchX-x)/(double)Math.abs(touchY-y));
		double degrees = Math.toDegrees(angle);
		boolean toRight = touchX>x;
		
		touchX = touchY = 0;
		
		// The touch and the cooldown are already used up here, so a steep touch costs a jump.
		if (degrees>30) {
			return;
		}
		
		targetEnemy = null;
		targetMonster = null;
		
		if (degrees<10) {
			sprite.play(2, 0);
		} else{
			if(toRight){
				sprite.play(3, 0);
			} else{
				sprite.play(1, 0);
			}
		}
		
		// Jumps always aim at y 1000; landing or a hit ends them sooner.
		stats[12] = 1000;
		
		// Projects the radians times the vertical gap; in the example above 240 + 0.29*824 gives
		// 480, which the clamp keeps.
		stats[11] = (int)(x+angle*Math.abs(stats[12]-y)*(toRight?1:-1));
		
		if(stats[11]<0){
			stats[11] = 0;
		} else if(stats[11]>480){
			stats[11] = 480;
		}
		
		// Starts at 4 steps and drops while a step would be under 60 px, stopping at 1; a 100 px
		// gap goes 4, 3, 2, 1, while an 824 px gap keeps 4 steps of 206 px.
		stateTimers[2] = 4;

		int step = Math.abs(stats[12]-y);
		while(stateTimers[2]>1){
			if (step/stateTimers[2]<60) {
				stateTimers[2]--;
			} else {
				break;
			}
		}
		setState(2);
	}
	
	/**
	 * With stats[5] at 30, speed keeps 70% of its value.
	 */
	private void cutSpeed() {
		speed = speed*(100-stats[5])/100;
	}

	/**
	 * 加载角色动画资源并重置角色属性
	 */
	public final void load() {
		// Allocates the stat arrays, picks weapon, shoes and body images by save slots 7, 9 and 8,
		// then calls reset.
		lastTilt = 0;
		tiltIndex = 0;

		stats = new int[14];
		stateTimers = new int[6];

		int[] saveData = GameData.getInfo();

		String[] images = {
				"MainGame/Role/Weapon" + saveData[7] + ".png",
				"MainGame/Role/Shoes" + saveData[9] + ".png",
				"MainGame/Role/Body" + saveData[8] + ".png",
				"MainGame/Role/Attack.png",
				"MainGame/Role/Tombstone.png",
				"MainGame/Role/Dust.png"};

		sprite = new AnimPlayer(new AnimData("MainGame/Role/RoleBattle.anu", images, true), 240, 400);

		reset();
	}

	/**
	 * 强化状态提升最大升血属性
	 * @param type	强化类型
	 */
	public final void upgrade(int type){
		// Multiplies before dividing so the integer percentage is not lost; 50 with type 0 becomes
		// 25.
		stats[8] *= UPGRADE_PERCENT[type];
		stats[8] /= 100;
	}

	/**
	 * 强制设置角色位置
	 * @param x	角色位置x坐标
	 * @param y	角色位置y坐标
	 */
	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
		
		stats[9] = (int)posX;
		stats[10] = (int)posY;
	}

	/**
	 * 绘制所有目标
	 * @param canvas	绘图设备
	 */
	public final void drawTargets(Canvas2 canvas) {
		// Only the attack skill (slot 0) draws here, and only until the combo ends, placing the
		// sprite centred above each monster already attacked.
		int slot = MainScene.getInstance().getSelectedSlot();

		switch (slot) {

		case 0:
			
			ImageLoader.resetClip(canvas);
			
			Vector monsterList = GameHolder.getMonsters();
			
			Monster[] monsters = (Monster[]) monsterList.toArray(new Monster[monsterList.size()]);

			if(comboDone==0){
				for(int i=0; i<=attackIndex; i++){
					int[] bounds = monsters[i].getBounds();

					ImageLoader.resetClip(canvas);

					sprite.draw(canvas, bounds[0]+bounds[2]/2, bounds[1]-bounds[3]);
				}
			}
			break;
		}
	}

	/**
	 * 重置角色属性
	 */
	public final void reset() {
		// Zeroing stats also clears a dead state 5, which setState at the end would otherwise
		// refuse to leave.
		lastTilt = 0;
		tiltIndex = 0;

		int level = GameHolder.getLevel();

		for (int i = 0; i < stats.length; i++) {
			stats[i] = 0;
		}
		
		int[] saveData = GameData.getInfo();

		stats[1] = saveData[8]+3;
		stats[2] = stats[1];
		stats[3] = saveData[7]+1 + saveData[14];
		// (7-saveData[9])*100 ms; saveData[9]=2 gives 500 ms.
		stats[4] = (7-saveData[9])*1000 / 10;
		stats[5] = 30;
		stats[6] = level * 30;
		stats[7] = level * 2;

		distance = 0;
		gainAccum = 0;
		maxGain = saveData[13];
		decayRate = (float) (6-saveData[9]) / level / 100;

		float baseSpeed;
		
		switch (saveData[15]) {
		case 1:
			baseSpeed = 3f;
			break;
		case 2:
			baseSpeed = 4f;
			break;
		case 3:
			baseSpeed = 5f;
			break;
		default:
			baseSpeed = 0f;
		}
		
		// saveData[15]=2 at level 2 gives (4+10)/2 = 7; each haste level then multiplies by 2.2,
		// so haste 2 gives about 33.9.
		speed = (baseSpeed+10f)/level;

		int hasteLevel = saveData[10];

		for (int i = 0; i < hasteLevel; i++) {
			speed += speed * 1.2f;
		}

		// 50 grown by the same 2.2 factor per haste level; haste 2 gives 242.
		float maxHp = 50f;

		for (int i = 0; i < hasteLevel; i++) {
			maxHp += maxHp * 1.2f;
		}
		
		stats[8] = (int) maxHp;

		stepX = 480f / stats[7];
		stepY = 800f / stats[6];

		posX = 240f;
		// 176, the same height states 3 and 4 return to.
		posY = 800f*22/100;
		
		stats[9] = (int)posX;
		stats[10] = (int)posY;
		stats[0] = 0;
		
		setState(0);
	}

	/**
	 * 改变角色血量，正数回血，负数受伤
	 * @param delta	血量变化值
	 */
	public final void changeHp(int delta) {
		// Healing is capped at stats[1]; damage is ignored while invincible, idle or dead, and hp
		// reaching 0 switches to the death state.
		if (stats[0] == 5) {
			return;
		}

		if (delta > 0) {
			if (stats[2] < stats[1]) {
				stats[2] = Math.min(stats[2] + delta, stats[1]);
			}
		} else if (invincibleTimer <= 0) {
			switch (stats[0]) {
			case 0:
			case 5:
				break;
			default:
				stats[2] += delta;
				hitCount--;

				if (stats[2] <= 0) {
					Sound.playSound("Sound/RoleDead.mp3");
					sprite.play(4, 0);
					stateTimers[5] = 0;
					setState(5);
					break;
				}

				Sound.playSound("Sound/RoleInjured.mp3");
				// Level 2 gives 4 frames of invincibility.
				invincibleTimer = GameHolder.getLevel() << 1;
				break;
			}
		}
	}
	
	/**
	 * 记录动画状态
	 * @param state	动画状态
	 */
	public final void setState(final int state){
		// Once dead, only a direct write to stats[0] (as the revive skill does) leaves state 5.
		// Only states 0, 1 and 5 start an animation here; the others are driven by their callers.
		if(5==stats[0]){
			return;
		}
		
		switch(state){
		case 0:
			sprite.play(0, 0);
			break;
		case 1:
			sprite.play(1, 0);
			break;
		case 5:
			sprite.play(4, 0);
			break;
		}
		
		stats[0] = state;
	}

	/**
	 * 设置触摸点
	 * @param x	触摸点x坐标
	 * @param y	触摸点y坐标
	 */
	public final void setTouch(final int x, final int y){
		touchX = x;
		touchY = y;
	}

	/**
	 * 绘制角色
	 * @param canvas	绘图设备
	 */
	public final void draw(Canvas2 canvas) {
		// Not drawn while idle. While invincible the sprite is hidden when (timer>>2) is even:
		// hidden at timers 1 to 3, shown at 4 to 7.
		if(stats[0]==0) return;
		
		// 受伤后闪烁
		if(invincibleTimer>0&&(invincibleTimer>>2)%2==0){
			return;
		}
		
		ImageLoader.resetClip(canvas);

		sprite.draw(canvas, stats[9], stats[10]);
	}
	
	/**
	 * Draws at any point, ignoring state and blinking.
	 */
	public final void drawAt(Canvas2 canvas, int x, int y){
		ImageLoader.resetClip(canvas);

		sprite.draw(canvas, x, y);
	}

	/**
	 * 释放角色资源
	 */
	public final void release() {
		// After this, every method that reads stats or sprite fails until load runs again.
		stateTimers = null;
		stats = null;

		targetEnemy = null;
		targetMonster = null;
		
		sprite.release();
		sprite = null;
	}
	
	/**
	 * 更新角色坐标
	 */
	public final void update() {
		// Called once per frame; the speed decay, distance, heartbeat and invincibility countdown
		// apply to all states but idle and death.
		int state = stats[0];

		if (state != 0 && state != 5) {
			speed -= speed*decayRate;

			if (!GameHolder.isBossStage()) {
				distance = distance + speed;
			}

			if (stats[2]<2&&frameCounter%GameHolder.getLevel()==0) {
				Sound.playSound("Sound/RoleHeart.mp3");
			}

			invincibleTimer--;
		}
		
		frameCounter++;

		switch (state) {
		case 0:
			if (!GameHolder.getStats().isExpired()&&!GameHolder.getStats().isFrozen()) {
				distance += speed;
			}
			break;
		// Falling: moves down unless held, ends the run when the lava is grounded and the
		// character is 100 px past its ground, and past y 900 either starts the return climb
		// (held) or settles.
		case 1: {
			if (!GameHolder.getStats().isExpired()&&!GameHolder.getStats().isFrozen()) {
				updateTilt();

				GameState gameState = GameState.getInstance();
				if (!(gameState.isBattle()&&gameState.isFinished())) {
					if (!GameHolder.isHeld()) {
						posY = posY + stepY;
					}
					stats[10] = (int) posY;

					// 已结算或已弹出购买时不再检查下降结束
					boolean handled = false;
					
					if (GameHolder.getLava().isGrounded()&&stats[10]>GameHolder.getLava().getGroundY()+100) {
						if (gameState.isBattle()&&gameState.phase==9) {
							gameState.setPhase(10);
						} else if(gameState.isBattle()) {
							settle();
							handled = true;
						} else{
							MainScene.getInstance().setSelectedSlot(1);
												
							PurchaseDialog purchase = PurchaseDialog.getInstance();
							
							// The counter gets one more once past 3; the dialog opens when it is
							// past 3 and the dialog is in state -1.
							purchase.waitFrames += 1;
							
							if(purchase.waitFrames>3) {
								purchase.waitFrames +=1;
							}
							
							if(purchase.waitFrames>3&&purchase.state==-1){
								purchase.setState(0);
							}
							handled = true;
						}
					}
					
					if (!handled && stats[10]>900) {		//下降结束
						if (GameHolder.isHeld()) {
							sprite.setFrame(0);
							
							stats[12] = 176;
							
							stateTimers[4] = 4;

							int step = Math.abs(stats[12]-stats[10]);
							while(stateTimers[4]>1){
								if (step/stateTimers[4]<60) {
									stateTimers[4]--;
								} else{
									break;
								}
							}
							
							setState(4);
						} else {
							cutSpeed();
							
							settle();
						}
					}
				}

				// A new jump may start on any falling frame, replacing the fall.
				jumpToTarget();
			}
			break;
		}

		// Jumping: each frame moves the remaining distance divided by the steps left, so from 176
		// to 1000 in 4 steps each move is 206 px.
		case 2: {
			int[] box = sprite.getRect(0, stats[9], stats[10]);

			int dx = 0, dy = 0;

			if (stateTimers[2]>0) {
				dx = (stats[11]-stats[9])/stateTimers[2];
				dy = (stats[12]-stats[10])/stateTimers[2];
			}

			Vector projectiles = GameHolder.getProjectiles();

			Vector enemies = GameHolder.getEnemies();

			Vector monsters = GameHolder.getMonsters();
			
			if(invincibleTimer<=0){
				for (int i=0; i<monsters.size(); i++) {
					Monster monster = (Monster) monsters.elementAt(i);

					monster.pushBy(box[0], box[1], box[2], box[3], dx, dy);
				}
			}
			
			if(invincibleTimer<=0){
				for (int i=0; i<projectiles.size(); i++) {
					Projectile projectile = (Projectile) projectiles.get(i);
					
					// Stops at the first projectile that reports a hit.
					if(projectile.hitTest(box[0], box[1], box[2], box[3], dx, dy) != null){
						break;
					}
				}
			}

			if(stats[2]>0){
				// [0] and [1] become the character's position on a hit and [3] ranks the hits.
				int[] enemyHit = new int[]{0,0,0,800};

				for(int i=0; i<enemies.size(); i++){
					Enemy enemy = (Enemy)enemies.get(i);

					int[] hit = enemy.hitTest(box[0], box[1], box[2], box[3], dx, dy);

					if(hit!=null&&hit[3]<enemyHit[3]){
						enemyHit = hit;
						targetEnemy = enemy;
					}
				}

				int[] monsterHit = new int[]{0,0,0,800};

				// The boss is tested only while held and while it is active, visible or dying.
				if(GameHolder.isHeld()&&(GameHolder.getBoss().isActive()||GameHolder.getBoss().isVisible()||GameHolder.getBoss().isDying())){
					int[] hit = GameHolder.getBoss().hitTest(box[0], box[1], box[2], box[3], dx, dy);

					if(hit!=null&&hit[3]<monsterHit[3]){
						monsterHit = hit;
						targetMonster = GameHolder.getBoss();
					}
				}

				for(int i=0; i<monsters.size(); i++){
					Monster monster = (Monster)monsters.get(i);

					int[] hit = monster.hitTest(box[0], box[1], box[2], box[3], dx, dy);

					if(hit!=null&&hit[3]<monsterHit[3]){
						monsterHit = hit;
						targetMonster = monster;
					}
				}

				// Enemy and monster hits compete on hit[3], and the smaller value wins. The 800
				// sentinel means no hit. On a tie neither branch fires and the jump keeps moving.
				if(enemyHit[3]<800 && enemyHit[3] < monsterHit[3]){
					targetMonster = null;
					stats[9] = enemyHit[0];
					stats[10] = enemyHit[1];

					posX = stats[9];
					posY = stats[10];
					stateTimers[3] = 0;

					setState(3);
					break;
				} else{
					if(monsterHit[3]<800 && monsterHit[3]<enemyHit[3]){
						targetEnemy = null;
						stats[9] = monsterHit[0];
						stats[10] = monsterHit[1];

						posX = stats[9];
						posY = stats[10];
						stateTimers[3] = 0;
						
						setState(3);
						break;
					}
				}

				// Once the steps run out the character snaps to the target point.
				if(stateTimers[2]>0){
					stats[9] += dx;
					stats[10] += dy;

					posX = stats[9];
					posY = stats[10];

					stateTimers[2]--;
				} else{
					stats[9] = stats[11];
					stats[10] = stats[12];

					posX = stats[9];
					posY = stats[10];
				}

				// Uses a 50 px margin, against 100 px while falling; outside battle the dialog
				// opens on the first frame since the counter only needs to pass 0.
				if (GameHolder.getLava().isGrounded()&&stats[10]>GameHolder.getLava().getGroundY()+50) {
					Sound.playSound("Sound/RoleLanding.mp3");

					GameState gameState = GameState.getInstance();
					if (gameState.isBattle()&&gameState.phase==9) {
						gameState.setPhase(10);
					} else if(gameState.isBattle()){
						settle();
					} else{
						MainScene.getInstance().setSelectedSlot(1);

						PurchaseDialog purchase = PurchaseDialog.getInstance();

						purchase.waitFrames += 1;

						if(purchase.waitFrames>0&&purchase.state==-1){
							purchase.setState(0);
						}
					}
				} else if (stats[10]>=stats[12]) {
					if(GameHolder.isHeld()){		//上升结束
						sprite.setFrame(0);
						
						stats[12] = 176;
						stateTimers[4] = 4;

						int step = Math.abs(stats[12]-stats[10]);
						while(stateTimers[4]>1){
							if (step/stateTimers[4]<60) {
								stateTimers[4]--;
							} else{
								break;
							}
						}
						
						setState(4);
					} else{
						cutSpeed();
						
						settle();
					}
				}
			}
			break;
		}

		// Attacking: steps one animation frame per update with the sound on frame 1; on the last
		// frame the chosen target is struck with stats[3] and the climb back to 176 starts.
		case 3: {
			if (stateTimers[3]<sprite.getFrameCount()-1) {
				stateTimers[3]++;
				
				if(stateTimers[3]==1){
					Sound.playSound("Sound/RoleAttack.mp3");
				}
			} else {
				if(targetEnemy != null){
					targetEnemy.attack();
				}
				else if(targetMonster != null){
					targetMonster.strike(stats[3]);
				}

				targetEnemy = null;
				targetMonster = null;

				// The return shows frame 0, which the setFrame below keeps.
				stateTimers[3] = 0;
				sprite.setFrame(0);

				stats[12] = 176;
				stateTimers[4] = 4;

				int step = Math.abs(stats[12]-stats[10]);
				while(stateTimers[4]>1){
					if (step/stateTimers[4]<60) {
						stateTimers[4]--;
					} else{
						break;
					}
				}

				setState(4);
			}

			sprite.setFrame(stateTimers[3]);
			
			break;
		}

		// Returning: each frame moves the remaining gap divided by the steps left (600 to 176 in 4
		// steps is 106 px each), pushing monsters and testing projectiles without the
		// invincibility check; at 0 steps it snaps and falls again.
		case 4: {
			updateTilt();

			// 返回到固定高度
			if (stateTimers[4]>0) {
				int[] bounds = sprite.getRect(0, stats[9], stats[10]);

				int dy = (stats[12]-stats[10])/stateTimers[4];

				Vector monsters = GameHolder.getMonsters();

				for (int i=0; i<monsters.size(); i++) {
					((Monster) monsters.elementAt(i)).pushBy(bounds[0], bounds[1], bounds[2], bounds[3], 0, dy);
				}

				Vector projectiles = GameHolder.getProjectiles();

				for (int i=0; i<projectiles.size(); i++) {
					((Projectile) projectiles.get(i)).hitTest(bounds[0], bounds[1], bounds[2], bounds[3], 0, dy);
				}

				stats[10] += (stats[12]-stats[10])/stateTimers[4];
				posY = stats[10];
			} else {
				stats[10] = stats[12];
				posY = stats[10];

				setState(1);
			}

			stateTimers[4]--;

			jumpToTarget();
			break;
		}

		// Dying: plays the death frames one per update, then once the counter passes 3 selects
		// slot 2 and opens the dialog.
		case 5:
			sprite.setFrame(stateTimers[5]);

			// Once the last death frame is reached, this branch runs on every update, so
			// waitFrames goes up once per frame.
			if (stateTimers[5]<sprite.getFrameCount()-1) {
				stateTimers[5]++;

				break;
			} else {
				PurchaseDialog purchase = PurchaseDialog.getInstance();

				purchase.waitFrames += 1;

				if(purchase.waitFrames>3) {
					MainScene.getInstance().setSelectedSlot(2);

					if(purchase.state==-1){
						MainScene.getInstance().setSelectedSlot(2);

						if(purchase.state==-1){
							purchase.setState(0);
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * 添加奖励分数
	 * @param bonus	奖励分数值
	 */
	public final void addBonus(int bonus){
		bonusScore += bonus;
	}

	/**
	 * 重置攻击动画状态
	 */
	public final void resetAttack() {
		// Has no effect while dead, since setState refuses then.
		stateTimers[3] = 0;
		setState(3);
	}

	/**
	 * 增加角色速度
	 * @param score	一次角色触摸事件累计值
	 */
	public final void accumulate(int score) {
		// Level 2, score 4 and gain 1 add 2.5 to speed.
		stepCounter++;

		hitCount++;

		tickCounter++;
		
		speed = speed + (score+gainAccum)/GameHolder.getLevel();

		if (tickCounter>4) {		//提升宝石能量
			gainAccum ++;

			if(gainAccum>maxGain){
				gainAccum = maxGain;
			}

			tickCounter = 0;
		}
	}
	
	/**
	 * 保存数据，显示结算
	 */
	public final void settle(){
		// reward holds distance, best distance (save slot 25), score (distance plus bonuses), best
		// score (slot 24) and the running total in slot 2; the bests only rise.
		int[] saveData = GameData.getInfo();

		int[] reward = StatisticsScene.targets;

		reward[0] = (int)distance;

		reward[1] = saveData[25];

		if(reward[1]<reward[0]){
			reward[1] = reward[0];
			saveData[25] = reward[1];
		}

		reward[2] = reward[0]+bonusScore+bonusCount;
		
		reward[3] = saveData[24];

		if(reward[3]<reward[2]){
			reward[3] = reward[2];
			saveData[24] = reward[3];
		}

		reward[4] = saveData[2] + reward[2];
		saveData[2] = reward[4];

		GameHolder.getStats().setActive(false);
		
		MainScene.getInstance().setState(2);
	}

	/**
	 * 执行已选技能的效果
	 */
	public final void performSkill() {
		// Each call advances the selected skill once: slot 0 steps a combo attack over every
		// monster, slot 1 lifts and restores speed, slot 2 revives.
		int slot = MainScene.getInstance().getSelectedSlot();
		switch(slot){
		case 0:
			if(stateTimers[3]<sprite.getFrameCount()-1){
				sprite.update();

				stateTimers[3]++;

				if(stateTimers[3]==1){
					Sound.playSound("Sound/RoleAttack.mp3");
				}
			} else {
				Vector monsterList = GameHolder.getMonsters();
				// Moves on to the next monster and replays the attack from frame 0.
				if(attackIndex<monsterList.size()-1){
					attackIndex++;
					resetAttack();
					sprite.play(1, 0);
				} else{
					if(attackIndex==monsterList.size()-1 && comboDone==0){
						setState(1);
					}
					
					comboDone++;
					
					// The combo lingers for 15 calls after the last monster before monsters are
					// reset and the purchase and board are closed.
					if(comboDone>14){
						attackIndex = comboDone = 0;

						Monster[] monsters = (Monster[]) monsterList.toArray(new Monster[monsterList.size()]);

						for(int i=monsters.length-1; i>=0; i--){
							monsters[i].reset();
						}

						PurchaseDialog.getInstance().cancelPurchase();
						GameHolder.getBoard().setActive(false);
					}
				}
			}
			MainActivity.postEvent(0, "Skill-Attack");
			break;
		case 1: {
			GameHolder.getLava().halt();
			// Moves the lava by twice stats[8].
			GameHolder.getLava().moveBy(-stats[8]*2);

			float baseSpeed = 0;
			int level = GameHolder.getLevel();
			
			int[] saveData = GameData.getInfo();
			
			switch (saveData[15]) {
			case 1:
				baseSpeed = 3f;
				break;
			case 2:
				baseSpeed = 4f;
				break;
			case 3:
				baseSpeed = 5f;
				break;
			}
			
			// Same speed formula as reset, with baseSpeed left at 0 for other saveData[15] values.
			speed = (baseSpeed+10f)/level;

			int hasteLevel = saveData[10];

			for (int i = 0; i < hasteLevel; i++) {
				speed += speed * 1.2f;
			}

			Vector monsters = GameHolder.getMonsters();
			
			for(int i=0, len=monsters.size(); i<len; i++){
				((Monster)monsters.get(i)).lift();
			}
			
			Vector projectiles = GameHolder.getProjectiles();
			
			for(int i=projectiles.size()-1; i>=0; i--){
				
				GameHolder.launch(1, 0, (Projectile)projectiles.get(i));
			}
			
			GameHolder.getScene().setState(1);
			
			PurchaseDialog.getInstance().cancelPurchase();
			
			MainActivity.postEvent(0, "Skill-Lift");
			break;
		}

		case 2:
			PurchaseDialog.getInstance().cancelPurchase();

			stats[2] = stats[1];
			// Written directly because setState ignores every change while in state 5.
			stats[0] = 1;
			
			sprite.play(1, 0);
			
			invincibleTimer = GameHolder.getLevel() << 1;
			MainActivity.postEvent(0, "Skill-Revive");
			break;
		}
	}

	public final boolean isGoalReached() {
		// Needs distance above stats[8]*100; stats[8] of 242 needs more than 24200.
		return distance>stats[8]*100;
	}

	public final int getState() {
		return stats[0];
	}

	public final float getGain() {
		return gainAccum;
	}

	public final int getMaxHp() {
		return stats[1];
	}

	public final int getHp() {
		return stats[2];
	}

	public final float getSpeed() {
		return speed*GameHolder.getLevel();
	}

	public final float getDistance() {
		return distance;
	}

	public final float getPosY() {
		return posY;
	}

	public final int getAttack() {
		return stats[3];
	}

	/**
	 * 获取角色位置坐标
	 * @return	角色位置坐标
	 */
	public final int[] getPosition(){
		// A new array each call, so callers may keep or change it.
		return new int[]{stats[9], stats[10]};
	}

	/**
	 * 获取当前帧边界
	 * @return	当前帧边界
	 */
	public final int[] getFrameBounds() {
		return sprite.getRect(0, stats[9], stats[10]);
	}

	/**
	 * 判断角色是否飞行
	 * @return	角色是否飞行
	 */
	public final boolean isAirborne() {
		// True above y 400.
		return stats[10]<400;
	}
}
