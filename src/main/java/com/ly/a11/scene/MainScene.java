/*
 * Runs the main gameplay screen over a GameHolder controller that draws the world first: it loads
 * HUD, pause and prop animations plus sounds, turns touches and the back key into game actions,
 * and draws the HUD each frame. Scene state 0 is the launch, where a charge bar bounces until a
 * touch picks a power level and the rocket fires. State 1 is play, with skill icons, a purchase
 * dialog and a pause button. State 2 fades to white after game over, then calls GameState.advance
 * or leaves for StatisticsScene. A separate paused flag overlays the pause menu and takes every
 * touch. enter reads its touch rectangles from mainUi and pauseUi, so those players, built in
 * loadAssets, must exist before it runs.
 */
package com.ly.a11.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ly.a11.anim.AnimData;
import com.ly.a11.anim.AnimPlayer;
import com.ly.a11.anim.LayoutCache;
import com.ly.game.data.AssetUtil;
import com.ly.a11.data.EnemyActor;
import com.ly.game.data.GameData;
import com.ly.game.data.GameHolder;
import com.ly.game.data.GameSaver;
import com.ly.game.data.GameState;
import com.ly.game.data.PurchaseDialog;
import com.ly.game.data.RoleActor;
import com.ly.a11.engine.Canvas2;
import com.ly.a11.engine.ColorPalette;
import com.ly.a11.engine.HitTest;
import com.ly.a11.engine.ImageLoader;
import com.ly.a11.engine.Sound;

import java.io.IOException;
import java.util.Vector;

public final class MainScene extends Scene {
	/**
	 * Set to the current scene in enter; until then the static getters below throw
	 * NullPointerException because they dereference it.
	 */
	private static MainScene instance = null;
	/**
	 * Exclusive upper bounds of the six charge bands; the index of the first bound above barValue
	 * is the level passed to the player's upgrade. Since the bar only shows 0 to 96, every value
	 * lands in some band.
	 */
	private static final int[] thresholds = { 26, 50, 70, 84, 94, 100 };
	private Bitmap chargeBitmap, offscreenBitmap,map1Bitmap,map2Bitmap;
	private Bitmap heart0Bitmap, heart1Bitmap, num5Bitmap;
	private Bitmap goYouBitmap, num2Bitmap, num1Bitmap,rankBitmap,char0Bitmap,char1Bitmap;
	private AnimPlayer mainUi; // 执行主界面动画
	private AnimPlayer pauseUi; // 暂停界面动画
	private AnimPlayer mapUi; // 地图跑动
	private AnimData[] propAnims;
	private AnimData deadAnim;
	/**
	 * Rectangles read from the main UI layout as x, y, width, height. By use: 0 pause button, 1
	 * charge bar, 2 rank strip, 3 hearts, 4 speed, 5 distance, 6 score and target, 7 and 8 skill
	 * icons, 9 returned by getSpecialRect.
	 */
	private int[][] hitRects; // 所有可触摸的区域
	private Canvas canvas;
	private Bitmap skill0Bitmap, pauseBitmap,restartBitmap, mainMenuBitmap, proceedBitmap;
	private Bitmap[] soundBitmaps; // 音乐开关
	private int[][] pauseRects; // 暂停按钮区域
	/**
	 * Vertical draw offset in pixels per pause button, 0 normally and 3 while a finger is over it;
	 * the index matches pauseRects.
	 */
	private int[] buttonPressed; // 按钮被按下了
	/**
	 * Each entry is an int[5] of x, y, upward offset, alpha and the value shown, added by
	 * addFloatingText and aged in update.
	 */
	private Vector floatingTexts; // 数值变化提示
	/**
	 * launchTimer below zero means the bar is still moving, zero fires the rocket on the next
	 * update, and above zero counts down to that. barStep is +6 or -6, and barValue runs 0 to 96.
	 */
	private int launchTimer, barStep, barValue; // 充能计时器 充能动画步长 充能值
	private Bitmap skill1Bitmap;
	/**
	 * -1 when no purchase dialog is open; at 0 or above the dialog is updated, drawn, and takes
	 * play touches before anything else.
	 */
	private int selectedSlot;
	/**
	 * Kept apart from the scene state, so the state stays unchanged during a pause; while true,
	 * touches only reach the four pause buttons and onDraw adds the pause menu.
	 */
	private boolean paused;
	/**
	 * Frames left in state 2 before the scene moves on; it also sets the alpha of the white fade
	 * in onDraw.
	 */
	private int fadeTimer;

	/**
	 * Index 0 to 6 as loaded in loadAssets; propAnims is null after releaseAssets, so calls then
	 * throw.
	 */
	public static AnimData getPropAnim(int i) {
		return instance.propAnims[i];
	}

	public static MainScene getInstance() {
		return instance;
	}

	public static AnimData getDeadAnim() {
		return instance.deadAnim;
	}

	/**
	 * If one bitmap throws IOException, the trace is printed and the bitmaps after it in the same
	 * block are not loaded, while the animations and sounds below still are.
	 */
	@Override
	public final void loadAssets() {
		try {
			goYouBitmap = ImageLoader.loadBitmap("MainGame/UI/GoYou.png");
			chargeBitmap = ImageLoader.loadBitmap("MainGame/UI/Charge.png");
			map1Bitmap = ImageLoader.loadBitmap("MainGame/UI/Map1.png");
			map2Bitmap = ImageLoader.loadBitmap("MainGame/UI/Map2.png");
			heart0Bitmap = ImageLoader.loadBitmap("MainGame/UI/Heart0.png");
			heart1Bitmap = ImageLoader.loadBitmap("MainGame/UI/Heart1.png");
			num1Bitmap = ImageLoader.loadBitmap("Public/Num1.png");
			num2Bitmap = ImageLoader.loadBitmap("Public/Num2.png");
			num5Bitmap = ImageLoader.loadBitmap("Public/Num5.png");
			char0Bitmap = ImageLoader.loadBitmap("Public/Char0.png");
			char1Bitmap = ImageLoader.loadBitmap("Public/Char1.png");
			rankBitmap = ImageLoader.loadBitmap("MainGame/UI/Rank.png");
			skill0Bitmap = ImageLoader.loadBitmap("MainGame/Skill/IconSkill0.png");
			skill1Bitmap = ImageLoader.loadBitmap("MainGame/Skill/IconSkill1.png");
			pauseBitmap = ImageLoader.loadBitmap("Public/BtnPause1.png");
			restartBitmap = ImageLoader.loadBitmap("Public/BtnReStart1.png");
			mainMenuBitmap = ImageLoader.loadBitmap("Public/BtnMainMenu1.png");
			proceedBitmap = ImageLoader.loadBitmap("Public/BtnProceed1.png");
			soundBitmaps = new Bitmap[2];
			
			for (int i = 0; i < 2; i++) {
				soundBitmaps[i] = ImageLoader.loadBitmap("Public/BtnSound" + i + ".png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		final String prefix = "MainGame/UI/MainGameUI";
		// Each player is built around the point 240, 400, the same point onDraw draws it at.
		// mainUi and mapUi start clip 0 here; pauseUi is only drawn, never played.
		mainUi = new AnimPlayer(new AnimData(prefix + ".anu",
				AssetUtil.readLines(prefix + ".txt"), false),
				240, 400);
		mainUi.play(0, -1);
		
		final String pausePrefix = "MainGame/Pause/PauseUI";
		pauseUi = new AnimPlayer(new AnimData(pausePrefix + ".anu",
						AssetUtil.readLines(pausePrefix + ".txt"), false),
						240, 400);
		
		final String mapPrefix = "MainGame/UI/Map";
		mapUi = new AnimPlayer(new AnimData(mapPrefix + ".anu",
				AssetUtil.readLines(mapPrefix + ".txt"), false),
				240, 400);
		mapUi.play(0, -1);
		
		deadAnim = new AnimData("MainGame/Enemy/Dead.anu",
				AssetUtil.readLines("MainGame/Enemy/Dead.txt"), true);
		
		// 添加道具动画
		int[] levels = GameData.getInfo();
		// Entries 17, 20 and 23 of GameData.getInfo choose the file variants of props 0, 3 and 6;
		// for example, if entry 17 is 2, prop 0 loads Props0_2.anu and Props0_2.txt. The other
		// props have one file each.
		propAnims = new AnimData[7];
		final String prefixP0 = "MainGame/Props/Props0_" + levels[17];
		propAnims[0] = new AnimData(
				 prefixP0 + ".anu",
				AssetUtil.readLines(prefixP0 + ".txt"),
				false);
		final String prefixP1 = "MainGame/Props/Props1";
		propAnims[1] = new AnimData(
				 prefixP1 + ".anu",
				AssetUtil.readLines(prefixP1 + ".txt"),
				false);
		final String prefixP2 = "MainGame/Props/Props2";
		propAnims[2] = new AnimData(
				 prefixP2 + ".anu",
				AssetUtil.readLines(prefixP2 + ".txt"),
				false);
		
		final String prefixP3 = "MainGame/Props/Props3_" + levels[20];
		propAnims[3] = new AnimData(
				 prefixP3 + ".anu",
				AssetUtil.readLines(prefixP3 + ".txt"),
				false);
		
		final String prefixP4 = "MainGame/Props/Props4";
		propAnims[4] = new AnimData(
				 prefixP4 + ".anu",
				AssetUtil.readLines(prefixP4 + ".txt"),
				false);
		final String prefixP5 = "MainGame/Props/Props5";
		propAnims[5] = new AnimData(
				 prefixP5 + ".anu",
				AssetUtil.readLines(prefixP5 + ".txt"),
				false);
		
		final String prefixP6 = "MainGame/Props/Props6_" + levels[23];
		propAnims[6] = new AnimData(
				prefixP6 + ".anu",
				AssetUtil.readLines(prefixP6 + ".txt"),
				false);
		
		// Main music starts as soon as assets load; the sounds below are preloaded, and
		// releaseAssets unloads the same list.
		Sound.playMusic("Music/MainGame.mp3");
		// 加载音效到内存
		Sound.loadSound("Music/BossBack.mp3");
		Sound.loadSound("Sound/RocketFire.mp3");
		Sound.loadSound("Sound/RocketFly.mp3");
		Sound.loadSound("Sound/RoleInjured.mp3");
		Sound.loadSound("Sound/RoleHeart.mp3");
		Sound.loadSound("Sound/RoleDead.mp3");
		Sound.loadSound("Sound/RoleAttack.mp3");
		Sound.loadSound("Sound/RoleLanding.mp3");
		Sound.loadSound("Sound/EmergeProps.mp3");

		Sound.loadSound("Sound/PropsHp.mp3");
		Sound.loadSound("Sound/PropsMoney.mp3");
		Sound.loadSound("Sound/PropsBomb.mp3");
		Sound.loadSound("Sound/PropsLuck.mp3");
		Sound.loadSound("Sound/PropsHorn.mp3");
		Sound.loadSound("Sound/PropsVials.mp3");

		Sound.loadSound("Sound/Enemy3Fire.mp3");
		Sound.loadSound("Sound/Enemy4Fire.mp3");
		Sound.loadSound("Sound/Enemy5Fire.mp3");
		Sound.loadSound("Sound/Enemy6Fire.mp3");
		Sound.loadSound("Sound/Enemy7Fire.mp3");

		Sound.loadSound("Sound/GameOver.mp3");

		Sound.loadSound("Sound/OpenDoor.mp3");
		Sound.loadSound("Sound/CloseDoor.mp3");
		Sound.loadSound("Sound/OpenStoneLoong.mp3");
		Sound.loadSound("Sound/ShootBoom.mp3");
		
	}

	/**
	 * States 0 and 1 switch the main UI clip before the base class records the state. State 2
	 * plays the game-over sound, saves GameData.gameInfo and sets fadeTimer to twice the frame
	 * delay, so a delay of 20 gives 40 frames of fade.
	 */
	@Override
	public final void setState(int state) {
		switch (state) {
		case 0:
			mainUi.play(0, -1);
			break;

		case 1:
			mainUi.play(1, -1);
			break;

		case 2:
			Sound.playSound("Sound/GameOver.mp3");
			GameSaver.save("GameInfo", GameData.gameInfo);
			fadeTimer = GameView.getFrameDelay() << 1;
			break;
		}
		super.setState(state);
	}

	/**
	 * The offset starts at 0 and alpha at 255. Each update in state 1 moves the text up 3 px and
	 * lowers alpha by 17, so after 15 updates alpha is 0, and on the 16th it reaches -17 and the
	 * entry is dropped, having risen 48 px.
	 */
	public final void addFloatingText(int value, int x, int y) {
		int[] item = new int[5];
		item[0] = x;
		item[1] = y;
		item[3] = 255;
		item[4] = value;
		floatingTexts.add(item);
	}
	
	/**
	 * Only the play state reacts: releasing the back key opens the pause menu and pauses the
	 * controller.
	 */
	@Override
	public final void onKeyEvent(KeyEvent event) {
		switch (getState()) {
		case 1:
			int keyCode = event.getKeyCode();
			int action = event.getAction();
			if (KeyEvent.KEYCODE_BACK == keyCode) {//按下返回键
				if (KeyEvent.ACTION_UP == action) {
					paused = true;
					GameHolder.getInstance().setPaused(paused);
				}
			}
			break;
		}
	}
	
	/**
	 * Input is split first by the paused flag, then by scene state. Paused touches go to the pause
	 * buttons; otherwise state 0 picks the launch level, state 1 routes to GameState, the pause
	 * button, the dialog, the skill icons or the player, and state 2 forwards only to GameState.
	 */
	@Override
	public final void onTouchEvent(MotionEvent motion) {
		if(paused){
			int action = motion.getAction();
			int x = (int) motion.getX(), y = (int) motion.getY(), pressOffset = 0;
			// Clearing every offset first means only the button under the finger is drawn pressed,
			// and moving off a button or releasing resets it.
			for (int i = 0; i < 4; i++)
				buttonPressed[i] = 0;

			// The first rectangle that contains the touch wins, and the loop stops there.
			for (int i = 0; i < 4; i++) {
				int[] rect = pauseRects[i];
				if (HitTest.contains(x, y, rect[0], rect[1], rect[2], rect[3])) {
					// Buttons act on release only. Any other action over a button just moves its
					// image down 3 px.
					if (MotionEvent.ACTION_UP == action) {
						Sound.playSound("Sound/Btn.mp3");
						GameView.requestRedraw();
						switch (i) {
						case 0:
							// 重新开始
							gameController.update();

							StatisticsScene.iconIndices.clear();
							// launchTimer was left at -1 when the rocket fired, so returning to
							// state 0 makes the charge bar bounce again.
							setState(0);
							pressOffset = 0;
							paused = false;
							break;
						case 1:
							// 返回主界面
							switching = true;
							GameView.setScreen(new MainMenuScreen());
							break;
						case 2:
							// 音乐开关
							Sound.setEnabled(!ColorPalette.soundOn);
							break;
						case 3:
							GameHolder.getInstance().setPaused(false);
							// 让游戏继续
							pressOffset = 0;
							paused = false;
							break;
						}
					} else {
						// 触屏设备也会有按钮选择的提示
						pressOffset = 3;
					}

					buttonPressed[i] = pressOffset;
					break;
				}
			}
		}else{
		switch (getState()) {
		case 0: {
			// A release inside GameState's touch area reaches GameState only when it is locked and
			// never picks a level; a release elsewhere is recorded with setTouch and goes on.
			int action = motion.getAction();
			GameState gameState = GameState.getInstance();
			if (motion.getAction() == MotionEvent.ACTION_UP) {
				int x = (int) motion.getX();
				int y = (int) motion.getY();
				if (gameState.isTouchInside(x, y)) {
					if (gameState.isLocked()){
						GameState.dispatchTouch(motion);
					}
					break;
				}
				gameState.setTouch(x, y);
			}

			// While GameState is locked every touch goes to it and the launch waits.
			if (gameState.isLocked()) {
				GameState.dispatchTouch(motion);
				break;
			}

			if (MotionEvent.ACTION_UP == action) {
				// 按当前充能值选择等级
				// The level index is the first threshold the charge is below. For example, 60
				// gives index 2 (below 70) and 96 gives index 5 (below 100). Only the last index
				// adds a delay of GameView.getFrameDelay() frames, during which the GoYou image is
				// drawn; the other indexes fire on the next update.
				for (int i = 0; i < thresholds.length; i++) {
					if (barValue < thresholds[i]) {
						GameHolder.getPlayer().upgrade(i);
						// Once launchTimer is 0 or more the bar stops, since update only moves it
						// while the timer is negative.
						launchTimer = 0;
						if (i > thresholds.length - 2)
							launchTimer = GameView.getFrameDelay();
						break;
					}
				}
			}
			break;
		}
		case 1: {
			// Every play touch goes to GameState first; only when it is not locked do the HUD
			// controls and the player see it.
			int action = motion.getAction(), x = (int) motion.getX(), y = (int) motion.getY();
			  // 输入事件处理
			GameState gameState = GameState.getInstance();
			
			GameState.dispatchTouch(motion);
			 if (MotionEvent.ACTION_UP == action) {
				GameState.getInstance().setTouch(x, y);
			} 
			if (gameState.isLocked())
				break;
			
			if (MotionEvent.ACTION_UP == action) {
				// The pause button is checked first, so a release on it never reaches the dialog,
				// skills or player.
				int[] rect = hitRects[0];
				if (HitTest.contains(x, y, rect[0], rect[1], rect[2],
						rect[3])&& !gameState.isLocked()) {
					Sound.playSound("Sound/Btn.mp3");
					paused = true;
					 GameHolder.getInstance().setPaused(paused);
					break;
				}
				
				 // While a purchase dialog is open it gets the release and nothing below runs.
				 if (selectedSlot >= 0) {// 选择
					 PurchaseDialog dialog = PurchaseDialog.getInstance();
					 dialog.setTouchPoint(x, y); break;
					 }
				
		        // Rectangles 7 and 8 are the two skill icons, inactive in a boss stage or while
		        // GameState is locked. Skill 0 needs at least one item in the holder's list and
		        // skill 1 needs the rocket outside states 1 to 3; otherwise the touch is dropped.
		        for(int i = 7; i < 9;i++){
		        	int[] skillRect = hitRects[i];
					if (HitTest.contains(x, y, skillRect[0], skillRect[1], skillRect[2],
							skillRect[3]) && !GameHolder.isBossStage() && !GameState.getInstance().isLocked()){
						// 点击技能
						switch(i-7){
						case 0:
							if(GameHolder.getItems().size()==0)
								return;
							break;
						case 1:
							EnemyActor enemy=GameHolder.getRocket();
							if (enemy.getState() == 1
									|| enemy.getState() == 2
									|| enemy.getState() == 3)
								return;
							break;
						}
						// For an accepted skill touch the dialog gets the point and, if idle at
						// state -1, moves to state 1. When the player's state is not 0, skill 0
						// pauses the controller and skill 1 marks the dialog confirmed, and both
						// set selectedSlot so the dialog shows; with player state 0 selectedSlot
						// stays -1. Either way the touch never reaches the player.
						Sound.playSound("Sound/Btn.mp3");
						PurchaseDialog dialog = PurchaseDialog.getInstance();
						dialog.setTouchPoint(x, y);
						if (dialog.state == -1) {
							dialog.setState(1);
						}
						RoleActor player = GameHolder.getPlayer();
						if (player.getState() != 0) {
							switch (i-7) {
							case 0: 
								GameHolder.getInstance().setPaused(true);
								break;
							case 1:
								selectedSlot = i-7;
								PurchaseDialog.getInstance().confirmed=true;
								return;
							case 2:
								break;
							default:
								return;
							}
							selectedSlot = i-7;
						}
						return;
						}
						
		        }
		        
		      
			if (gameState.isLocked())
				break;
			 // A release that no control above took is passed to the player with setTouch.
			 GameHolder.getPlayer().setTouch(x, y);
			
			}

			break;
		}
		case 2:
			// After game over, touches only reach GameState.
			GameState.dispatchTouch(motion);
			break;
		}
		}
	}
	
	/**
	 * Draws in layers, the controller's world first and the pause menu last, so later calls cover
	 * earlier ones. The main UI, distance, score, target and skill icons are left out in a boss
	 * stage.
	 */
	@Override
	public final void onDraw(Canvas2 g) {
		int target = 0;
		gameController.onDraw(g);
		if(!GameHolder.isBossStage())
			mainUi.draw(g, 240, 400);

		RoleActor player = GameHolder.getPlayer();
		int distance = (int) player.getDistance();
		int[] rect;
		if (getState() == 0) {
			rect = hitRects[1];
			// The marker is centred on the bar and rises with charge: with a bar 200 tall,
			// barValue 96 puts it 8 px below the top and 0 puts it at the bottom edge.
			g.drawBitmap(chargeBitmap, rect[0] + (rect[2] >> 1), rect[1]
					+ rect[3] * (100 - barValue) / 100, 65552);
			// The GoYou image shows only during the countdown that the top charge band adds.
			if (launchTimer > 0) {
				g.drawBitmap(goYouBitmap, rect[0] + rect[2], rect[1],
						1048577);
			}
		} else {
			// Outside state 0 the pause button takes the place of the charge bar.
			rect =  hitRects[0];
			g.clipRect(rect[0], rect[1], rect[2], rect[3]);
			g.drawBitmap(pauseBitmap, rect[0], rect[1], 4097);
		}
		
		rect = hitRects[2];
		g.clipRect(rect[0], rect[1], rect[2], rect[3]);
		// The rank image slides left by the rect width times the player's gain, so a width of 80
		// and a gain of 0.5 shift it 40 px; the clip set just before limits it to the rect.
		g.drawBitmap(rankBitmap,(int)(rect[0]-rect[2]*player.getGain()),rect[1], 4097);
		
		final int[] heartsRect =hitRects[3];
	 	// The clip is reset so the hearts and later drawings are not limited to the rank rect.
	 	ImageLoader.resetClip(g);
	 	// Each hit point takes heartsRect[2] of width. The full bar is drawn first and the current HP
	 	// drawn over it, so with a max of 5, HP of 3 and a width of 20 the bars are 100 and 60
	 	// wide.
	 	ImageLoader.drawBar(g,heart0Bitmap,heartsRect[0],heartsRect[1],player.getMaxHp()*heartsRect[2],heartsRect[3]);
	 	ImageLoader.drawBar(g,heart1Bitmap,heartsRect[0],heartsRect[1],player.getHp()*heartsRect[2],heartsRect[3]);
		
		 rect =hitRects[4];
		 // Speed, distance and score use rects 4 to 6; distance and score are placed at the right
		 // edge of their rect.
		 AssetUtil.drawNumber(g, num2Bitmap, false,(int)player.getSpeed(),11, rect[0],
					rect[1], 4097);
		 rect = hitRects[5];
		if(!GameHolder.isBossStage())
		 AssetUtil.drawNumber(g, num1Bitmap, false,distance,10, rect[0]+rect[2], rect[1], 4352);
		rect = hitRects[6];
		if(!GameHolder.isBossStage()){
		AssetUtil.drawNumber(g, num1Bitmap, false,GameHolder.getStats().score, 10, rect[0]+rect[2],
				rect[1], 4352);
		// The target score follows GameData.getInfo entry 1: 1 gives 80000, 2 gives 90000, and any
		// other value keeps 50000.
		target = 50000;
		switch (GameData.getInfo()[1]) {
		case 1: target = 80000;  break;
		case 2: target = 90000;
	       }
		
		// char0 and char1 sit on either side of the target number, 3 px lower, with x offsets
		// built from the rect width and char0's width.
		g.drawBitmap(char0Bitmap, rect[0]+rect[2]+char0Bitmap.getWidth()*2+5,rect[1]+3,4097);
		AssetUtil.drawNumber(g, num1Bitmap, false,target,10, rect[0]+rect[2]*2+char0Bitmap.getWidth()*3+5,
				rect[1], 4352);
		g.drawBitmap(char1Bitmap, rect[0]+2*rect[2]+char0Bitmap.getWidth()*3+8,rect[1]+3,4097);
		}
		rect = hitRects[7];
		if(!GameHolder.isBossStage()&&!GameState.getInstance().isLocked()){
			g.drawBitmap(skill0Bitmap, rect[0] + (rect[2] >> 1), rect[1]
					+ (rect[3] >> 1), 65552);
			}
		 rect = hitRects[8];
		if(!GameHolder.isBossStage()&&!GameState.getInstance().isLocked()){
			g.drawBitmap(skill1Bitmap, rect[0] + (rect[2] >> 1), rect[1]
					+ (rect[3] >> 1), 65552);
			}
		// Each floating text is drawn with the paint alpha from its entry and lifted by its
		// offset; both number draws share one point with different anchors.
		for (int i = 0; i < floatingTexts.size(); i++) {
			int[] item = (int[]) floatingTexts.get(i);
			g.getPaint().setAlpha(item[3]);
			AssetUtil.drawNumber(g, num5Bitmap, true, 11,11, item[0], item[1] + item[2],
					1048832);
			AssetUtil.drawNumber(g, num5Bitmap, false, item[4],11, item[0], item[1] + item[2],
					1048577);
		}

		// Alpha goes back to 255 so the dialog, GameState and pause menu are drawn opaque.
		g.getPaint().setAlpha(255);
		if (selectedSlot >= 0) {
			PurchaseDialog.getInstance().draw(g);
		}

		if (2 == getState()) {
			// The white fill's alpha is 255 minus fadeTimer times 255 over 40: at 40 it is clear,
			// at 20 it is 128 and at 0 fully white. GameState is drawn over it, and the pause menu
			// is not drawn in state 2.
			ImageLoader.fill(g, (255 - fadeTimer * 255 / 40) << 24 | 0xffffff);
			g.setAlpha(255);
			GameState.getInstance().draw(g);
		} else {
			GameState.getInstance().draw(g);
			if (paused) {
				pauseUi.draw(g, 240, 400);
				rect = pauseRects[0];
				g.drawBitmap(restartBitmap, rect[0], rect[1] + buttonPressed[0],4097);
				rect = pauseRects[1];
				g.drawBitmap(mainMenuBitmap, rect[0], rect[1] + buttonPressed[1], 4097);
				rect = pauseRects[2];
				// Sound bitmap 1 shows while sound is on and 0 while it is off.
				g.drawBitmap(soundBitmaps[ColorPalette.soundOn?1:0], rect[0], rect[1] + buttonPressed[2], 4097);
				rect = pauseRects[3];
				g.drawBitmap(proceedBitmap, rect[0], rect[1] + buttonPressed[3], 4097);
			}
		}

	}

	/**
	 * Frees every bitmap, including the offscreen one made in enter, the animation data and the
	 * preloaded sounds, then clears LayoutCache. It dereferences each field, so it must follow
	 * both loadAssets and enter.
	 */
	@Override
	public final void releaseAssets() {
		goYouBitmap.recycle();
		chargeBitmap.recycle();
		offscreenBitmap.recycle();
		
		map1Bitmap.recycle();
		map2Bitmap.recycle();
		
		heart0Bitmap.recycle();
		heart1Bitmap.recycle();
		num1Bitmap.recycle();
		num2Bitmap.recycle();
		num5Bitmap.recycle();
		rankBitmap.recycle();
		char0Bitmap.recycle();
		char1Bitmap.recycle();
		skill0Bitmap.recycle();
		skill1Bitmap.recycle();
		pauseBitmap.recycle();
		restartBitmap.recycle();
		mainMenuBitmap.recycle();
		proceedBitmap.recycle();
		for (int i = 0; i < soundBitmaps.length; i++){
			soundBitmaps[i].recycle();
			soundBitmaps[i]=null;
		}

		canvas = null;
		goYouBitmap = null;
		chargeBitmap = null;
		offscreenBitmap = null;
		
		map1Bitmap = null;
		map2Bitmap = null;
		
		heart0Bitmap = null;
		heart1Bitmap = null;
		num1Bitmap = null;
		num2Bitmap = null;
		num5Bitmap = null;
		char0Bitmap = null;
		char1Bitmap = null;
		rankBitmap = null;
		skill0Bitmap = null;
		skill1Bitmap = null;
		pauseBitmap = null;
		restartBitmap = null;
		mainMenuBitmap = null;
		proceedBitmap = null;
		soundBitmaps = null;

		mainUi.release();
		mainUi = null;
		
		pauseUi.release();
		pauseUi = null;
		
		mapUi.release();
		mapUi = null;

		deadAnim.release();
		deadAnim = null;

		for (int i = 0; i < 7; i++) {
			propAnims[i].release();
			propAnims[i] = null;
		}
		propAnims = null;

		LayoutCache.clear();
		
		// 释放音乐
		Sound.releaseMusic("Music/MainGame.mp3");
		Sound.unloadSound("Sound/RocketFire.mp3");
		Sound.unloadSound("Sound/RocketFly.mp3");
		Sound.unloadSound("Sound/RoleInjured.mp3");
		Sound.unloadSound("Sound/RoleHeart.mp3");
		Sound.unloadSound("Sound/RoleDead.mp3");
		Sound.unloadSound("Sound/RoleAttack.mp3");
		Sound.unloadSound("Sound/RoleLanding.mp3");
		Sound.unloadSound("Sound/EmergeProps.mp3");

		Sound.unloadSound("Sound/PropsHp.mp3");
		Sound.unloadSound("Sound/PropsMoney.mp3");
		Sound.unloadSound("Sound/PropsBomb.mp3");
		Sound.unloadSound("Sound/PropsLuck.mp3");
		Sound.unloadSound("Sound/PropsHorn.mp3");
		Sound.unloadSound("Sound/PropsVials.mp3");

		Sound.unloadSound("Sound/Enemy3Fire.mp3");
		Sound.unloadSound("Sound/Enemy4Fire.mp3");
		Sound.unloadSound("Sound/Enemy5Fire.mp3");
		Sound.unloadSound("Sound/Enemy6Fire.mp3");
		Sound.unloadSound("Sound/Enemy7Fire.mp3");

		Sound.unloadSound("Sound/GameOver.mp3");

		Sound.unloadSound("Sound/OpenDoor.mp3");
		Sound.unloadSound("Sound/CloseDoor.mp3");
		Sound.unloadSound("Sound/OpenStoneLoong.mp3");
		Sound.unloadSound("Sound/ShootBoom.mp3");
		Sound.unloadSound("Music/BossBack.mp3");
	}

	/**
	 * Advances one frame of the current state: the charge bar or launch countdown in state 0,
	 * floating texts, map and dialog in state 1, and the fade in state 2.
	 */
	@Override
	public final void update() {
		switch (getState()) {
		case 0:
			 if (launchTimer < 0) {
				 // While launchTimer is negative the bar bounces in steps of 6, and overshooting a
				 // bound undoes the step. From 96, +6 gives 102, which becomes 96 again. From 0,
				 // -6 gives -6, which becomes 0. So the bar only ever shows multiples of 6 from 0
				 // to 96, and each end is shown for two frames.
				 barValue += barStep;
				 if (barValue > 99) {
					 barStep = -6;
					 barValue += barStep;
				 } else if (barValue < 0) {
					 barStep = 6;
				 barValue += barStep;
				 } break; }
			 else if (0 == launchTimer) {
				 GameHolder.getRocket().setState(2);// 开火
				 GameHolder.getStats().setActive(true);
				 Sound.playSound("Sound/RocketFire.mp3");
				 setState(1);
				 GameState.getInstance().startTimer(2000);
			 } launchTimer--; //倒计时
			
			break;

		case 1:
			// Walking backwards keeps removeElementAt from shifting entries not yet visited.
			for (int i = floatingTexts.size() - 1; i >= 0; i--) {
				int[] item = (int[]) floatingTexts.get(i);
				item[2] -= 3;
				item[3] -= 0x11;
				if (item[3] < 0)
					floatingTexts.removeElementAt(i);
			}
			mapUi.update();
			if (selectedSlot >= 0) {
				PurchaseDialog.getInstance().update();
			}
			break;

		case 2:
			// Once the fade ends, GameState advances if isTimerDone reports true; otherwise
			// switching is set and the screen changes to StatisticsScene.
			if (fadeTimer > 0)
				fadeTimer--;
			else {
				GameState gs = GameState.getInstance();
				if (gs.isTimerDone()) {
					gs.advance();
				} else {
					switching = true;
					GameView.setScreen(new StatisticsScene());
				}
			}
			break;
		}
	}

	/**
	 * Passing -1 hides the purchase dialog; 0 or more shows it and routes play touches to it.
	 */
	public final void setSelectedSlot(int slot) {
		this.selectedSlot = slot;
	}
	
	/**
	 * The track that pauses follows the boss-stage flag. During play the pause menu opens too, so
	 * after returning the game stays paused until the player picks proceed.
	 */
	@Override
	public final void onPause() {
		if(GameHolder.isBossStage())
			Sound.pauseMusic("Music/BossBack.mp3");
		else
			Sound.pauseMusic("Music/MainGame.mp3");
		
		switch (getState()) {
		  case 1:
				paused = true;
				GameHolder.getInstance().setPaused(paused);
			  break;
		   } 
	}
	@Override
	public final void onResume() {
		if(GameHolder.isBossStage())
			Sound.playMusic("Music/BossBack.mp3");
		else
			Sound.playMusic("Music/MainGame.mp3");
	}

	/**
	 * Registers this scene as instance and loads the saved GameInfo before the base enter. It
	 * reads ten main-UI and five pause rectangles, gives the charge bar rect to GameState as its
	 * bounds, sizes an offscreen bitmap to main UI rect 1, enters state 0, then loads the
	 * controller's assets and starts GameState in mode 1, state -1, with a 500 timer.
	 */
	@Override
	public final void enter() {
		instance = this;
		GameSaver.load("GameInfo", GameData.gameInfo);
		super.enter();
		// A negative launchTimer keeps the bar moving until the player touches. selectedSlot -1
		// means no purchase dialog.
		launchTimer = -1;
		selectedSlot = -1;
		unusedCounter = 0;
		
		// 获取碰撞区域
		hitRects = new int[10][];
		for (int i = 0; i < 10; i++) {
			hitRects[i] = mainUi.getRect(i, false);
		}

		GameState gs = GameState.getInstance();
		gs.setBounds(hitRects[1]);
		
		buttonPressed = new int[5]; // 按钮状态
		
		pauseRects = new int[5][];
		for (int i = 0; i < 5; i++)
			pauseRects[i] = pauseUi.getRect(i, false);
		
		 // barStep starts at +6, so the bar first climbs from wherever barValue stands.
		 barStep = 6;
		 mainUi.play(1, -1);
		 int[] rect = mainUi.getRect(1, 240, 400);
		 offscreenBitmap = Bitmap.createBitmap(rect[2], rect[3], Bitmap.Config.ARGB_8888);
		 canvas = new Canvas(offscreenBitmap);
		 floatingTexts = new Vector();
		 setState(0);
		gameController = GameHolder.getInstance();
		gameController.loadAssets();
		gs.mode = 1;
		gs.setState(-1);
		gs.startTimer(500);
	}

	/**
	 * Drops the rectangle arrays and floating texts and releases the controller's assets;
	 * getSpecialRect and touch handling need enter to build them again.
	 */
	@Override
	public final void exit() {
		super.exit();
		buttonPressed = null;
		for (int i = 0; i < hitRects.length; i++)
			hitRects[i] = null;
		hitRects = null;
		for (int i = 0; i < pauseRects.length; i++)
			pauseRects[i] = null;
		pauseRects = null;
		floatingTexts.clear();
		floatingTexts = null;
		gameController.releaseAssets();
	}

	/**
	 * Rect 9 of the main UI layout; valid only between enter and exit.
	 */
	public final int[] getSpecialRect() {
		return hitRects[9];
	}

	public final int getSelectedSlot() {
		return selectedSlot;
	}

	private int unusedCounter;
	private GameHolder gameController;
	private boolean ended=false;
}
