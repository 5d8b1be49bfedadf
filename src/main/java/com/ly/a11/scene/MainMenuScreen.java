/*
 * Runs the title menu and its stage picker as a two-state touch screen: menuState 0 shows the main
 * buttons and 1 shows stage selection. loadAssets loads the images, the two layout animations and
 * the menu music. enter then reads the hit rectangles from those layouts and loads the saved game
 * info, and exit drops them again. GameView redelivers touches every tick while a finger is down,
 * so a press only shifts a button by 3 px and the action fires on ACTION_UP. While a GameState
 * dialog is open, touches and updates go to the dialog instead of the menu.
 */
package com.ly.a11.scene;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ly.game.MainActivity;
import com.ly.a11.anim.AnimData;
import com.ly.a11.anim.AnimPlayer;
import com.ly.a11.anim.LayoutCache;
import com.ly.game.data.AssetUtil;
import com.ly.game.data.GameData;
import com.ly.game.data.GameSaver;
import com.ly.game.data.GameState;
import com.ly.a11.engine.Canvas2;
import com.ly.a11.engine.ColorPalette;
import com.ly.a11.engine.HitTest;
import com.ly.a11.engine.ImageLoader;
import com.ly.a11.engine.Sound;

import java.io.IOException;

public final class MainMenuScreen extends Scene {
	/**
	 * Indexed by selectedStage - 1, so stage 1 shows the first text and stage 2 the second.
	 */
	private static final String[] lockMessages = {
		"Please try Hero Mode first", "Please try Brave Mode first"
	};

	private AnimPlayer mainMenuUi;
	private Bitmap btnStart;
	private Bitmap btnEndless;
	private Bitmap btnHelp;
	private Bitmap btnAbout;
	private Bitmap btnExit;
	private Bitmap soundOffBtn;
	private Bitmap soundOnBtn;
	private Bitmap bgNormal;
	private Bitmap bgSelected;
	private Bitmap textNormal;
	private Bitmap textSelected;
	private Bitmap proceedBtnPressed;
	private Bitmap proceedBtnIdle;

	private int textNormalWidth;
	private int textNormalFrameHeight;
	private int textSelectedWidth;
	private int textSelectedFrameHeight;

	private AnimPlayer stageUi;
	/**
	 * Hit rectangles as {x, y, width, height}: indices 0 to 5 come from the main layout and 0 to 2
	 * from the stage layout.
	 */
	private int[][] buttonRects;
	private int[][] stageRects;

	private int menuState;
	/**
	 * Vertical press shift per button, either 0 or 3 px, added to the draw position.
	 */
	private int[] buttonOffsets;
	private int[] selectedIndex;
	/**
	 * Row 0 maps a button index to its action. Its contents are 0..5 in order, so the index itself
	 * picks the action.
	 */
	private int[][] modeTable;
	private int selectedStage;
	/**
	 * Ticks left to show a lock message. It is set to getFrameDelay(), which is 20 ticks, or 1 s
	 * at 50 ms a tick.
	 */
	private int messageTimer;

	@Override
	public final void loadAssets() {
		// An IOException leaves the failing bitmap, and every one after it, null.
		try {
			btnStart = ImageLoader.loadBitmap("MainMenu/BtnStart.png");
			btnEndless = ImageLoader.loadBitmap("MainMenu/BtnEndless.png");
			btnHelp = ImageLoader.loadBitmap("MainMenu/BtnHelp.png");
			btnAbout = ImageLoader.loadBitmap("MainMenu/BtnAbout.png");
			btnExit = ImageLoader.loadBitmap("MainMenu/BtnExit.png");
			soundOffBtn = ImageLoader.loadBitmap("Public/BtnSound0.png");
			soundOnBtn = ImageLoader.loadBitmap("Public/BtnSound1.png");
			bgNormal = ImageLoader.loadBitmap("MainMenu/BtnBg0.png");
			bgSelected = ImageLoader.loadBitmap("MainMenu/BtnBg1.png");
			textNormal = ImageLoader.loadBitmap("MainMenu/BtnText0.png");
			textSelected = ImageLoader.loadBitmap("MainMenu/BtnText1.png");
			proceedBtnPressed = ImageLoader.loadBitmap("Public/BtnProceed0.png");
			proceedBtnIdle = ImageLoader.loadBitmap("Public/BtnProceed1.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Both layouts are anchored at 240, 400, the center of the 480x800 back buffer.
		mainMenuUi = new AnimPlayer(new AnimData("MainMenu/MainMenuUI.anu",
					AssetUtil.readLines("MainMenu/MainMenuUI.txt"), false),
				240, 400);
		stageUi = new AnimPlayer(new AnimData("MainMenu/StageUI.anu",
					AssetUtil.readLines("MainMenu/StageUI.txt"), false),
				240, 400);
		Sound.playMusic("Music/MainMenu.mp3");
		Sound.loadSound("Sound/Btn.mp3");
	}

	@Override
	public final void onKeyEvent(KeyEvent event) {
	}

	@Override
	public final void onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		GameState gameState = GameState.getInstance();
		// Only a finger release reaches onTap.
		if (event.getAction() == MotionEvent.ACTION_UP && !gameState.isTapConsumed(x, y)) {
			gameState.onTap(x, y);
		}
		// While a dialog is open, the menu ignores the touch entirely.
		if (gameState.dialog != -1) {
			GameState.dispatchTouch(event);
		} else {
			switch (menuState) {
				case 0:
					// Handle main menu buttons
					// GameView redelivers a held touch every tick, so press offsets are cleared
					// each time. Only the button under the finger keeps its 3 px shift.
					for (int i = 0; i < 6; i++) {
						buttonOffsets[i] = 0;
					}
					// The break below stops at the first button hit, so overlapping rectangles go
					// to the lower index.
					for (int i = 0; i < 6; i++) {
						if (HitTest.contains(x, y, buttonRects[i][0], buttonRects[i][1],
								buttonRects[i][2], buttonRects[i][3])) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								Sound.playSound("Sound/Btn.mp3");
								selectedIndex[0] = i;
								GameView.requestRedraw();
								// Action 1 matches no case, so that button does nothing here.
								switch (modeTable[0][selectedIndex[0]]) {
									case 0:
										// With a direct start, this screen is exited (switching =
										// true) and the game scene replaces it; otherwise the
										// stage picker opens on this same screen.
										if (GameState.getInstance().canStartDirectly()) {
											switching = true;
											GameView.setScreen(new MainScene());
											MainActivity.setPlace(2);
										} else {
											menuState = 1;
										}
										break;
									case 2:
										// switching = false keeps this screen alive through
										// GameView's swap, and the screen is passed to the help
										// screen.
										switching = false;
										GameView.setScreen(new HelpScreen(this));
										break;
									case 3:
										switching = false;
										GameView.setScreen(new AboutScreen(this));
										break;
									case 4:
										GameView.quitApp();
										break;
									case 5:
										// Flips sound relative to its current global state.
										Sound.setEnabled(!ColorPalette.soundOn);
										break;
									default:
										break;
								}
							} else {
								buttonOffsets[i] = 3;
							}
							break;
						}
					}
					return;
				case 1:
					switch (modeTable[0][selectedIndex[0]]) {
						case 0:
							// Handle stage selection
							for (int i = 0; i < 3; i++) {
								buttonOffsets[i] = 0;
							}
							// A touch while the lock message shows only dismisses it.
							if (messageTimer > 0) {
								messageTimer = 0;
								return;
							}
							for (int i = 0; i < 3; i++) {
								if (HitTest.contains(x, y, stageRects[i][0], stageRects[i][1],
										stageRects[i][2], stageRects[i][3])) {
									if (event.getAction() == MotionEvent.ACTION_UP) {
										Sound.playSound("Sound/Btn.mp3");
										// Example: with one unlocked stage only i = 0 passes, and
										// i = 1 or 2 shows the lock message instead.
										if (i < GameData.getUnlockedCount(0)) {
											selectedStage = i;
											// The chosen stage is written into the shared game
											// info and saved before the shop opens.
											GameData.getInfo()[1] = selectedStage;
											GameSaver.save("GameInfo", GameData.gameInfo);
											GameView.requestRedraw();
											gameState = GameState.getInstance();
											if (gameState.shouldShowTip()) {
												gameState.showDialog(11);
											}
											switching = true;
											GameView.setScreen(new ShopScreen());
											return;
										} else if (i < 3) {
											selectedStage = i;
											messageTimer = GameView.getFrameDelay();
											return;
										} else {
											return;
										}
									}
									// A held finger shifts only the stage that was hit, 3 px down.
									buttonOffsets[i] = 3;
									break;
								}
								// In stage selection, the rectangle of main button 5 serves as the
								// back control. It is checked after each stage that missed, and a
								// release on it returns to the main menu.
								if (HitTest.contains(x, y, buttonRects[5][0], buttonRects[5][1],
										buttonRects[5][2], buttonRects[5][3])
										&& event.getAction() == MotionEvent.ACTION_UP) {
									Sound.playSound("Sound/Btn.mp3");
									menuState = 0;
									break;
								}
							}
							return;
						default:
							return;
					}
				default:
					return;
			}
		}
	}

	@Override
	public final void onDraw(Canvas2 painter) {
		mainMenuUi.draw(painter, 240, 400);
		painter.drawBitmap(btnStart, buttonRects[0][0], buttonRects[0][1] + buttonOffsets[0], 4097);
		painter.drawBitmap(btnHelp, buttonRects[2][0], buttonRects[2][1] + buttonOffsets[2], 4097);
		painter.drawBitmap(btnAbout, buttonRects[3][0], buttonRects[3][1] + buttonOffsets[3], 4097);
		painter.drawBitmap(btnExit, buttonRects[4][0], buttonRects[4][1] + buttonOffsets[4], 4097);
		painter.drawBitmap(ColorPalette.soundOn ? soundOnBtn : soundOffBtn, buttonRects[5][0],
				buttonRects[5][1] + buttonOffsets[5], 4097);
		switch (menuState) {
			case 1:
				switch (modeTable[0][selectedIndex[0]]) {
					case 0:
						stageUi.draw(painter, 240, 400);
						if (messageTimer > 0) {
							painter.setColor(Color.BLACK);
							// The stage buttons are hidden while the message shows.
							painter.drawString(lockMessages[selectedStage - 1], 240, 400, 65552);
						} else {
							for (int stage = 0; stage < 3; stage++) {
								// Center of the stage rectangle; for example, x 100 and width 200
								// give centerX 200.
								int centerX = stageRects[stage][0] + (stageRects[stage][2] >> 1);
								int centerY = stageRects[stage][1] + (stageRects[stage][3] >> 1);
								if (stage < GameData.getUnlockedCount(0)) {
									painter.drawBitmap(bgSelected, centerX, buttonOffsets[stage] + centerY,
											65552);
									// The text images hold three frames stacked vertically. Each
									// stage uses the frame starting at y = stage * frameHeight.
									ImageLoader.drawRegion(painter, textSelected, 0,
											stage * textSelectedFrameHeight,
											textSelectedWidth, textSelectedFrameHeight, 0, centerX,
											centerY + buttonOffsets[stage], 65552);
								} else {
									painter.drawBitmap(bgNormal, centerX, buttonOffsets[stage] + centerY,
											65552);
									ImageLoader.drawRegion(painter, textNormal, 0,
											stage * textNormalFrameHeight,
											textNormalWidth, textNormalFrameHeight, 0, centerX,
											centerY + buttonOffsets[stage], 65552);
								}
								ImageLoader.resetClip(painter);
							}
							// The proceed image is drawn 5 px up and to the left of the
							// back-control rectangle.
							painter.drawBitmap(proceedBtnIdle, buttonRects[5][0] - 5,
									(buttonRects[5][1] - 5) + buttonOffsets[5],
									4097);
						}
					// There are no breaks: each case falls into an empty default, so the dialog
					// below is still drawn last, over the menu.
					default:
				}
			default:
		}
		if (GameState.getInstance().isDialogShowing()) {
			GameState.getInstance().draw(painter);
		}
	}

	@Override
	public final void releaseAssets() {
		btnStart.recycle();
		btnEndless.recycle();
		btnHelp.recycle();
		btnAbout.recycle();
		btnExit.recycle();
		soundOffBtn.recycle();
		soundOnBtn.recycle();
		bgNormal.recycle();
		bgSelected.recycle();
		textNormal.recycle();
		textSelected.recycle();
		proceedBtnPressed.recycle();
		proceedBtnIdle.recycle();
		btnStart = null;
		btnEndless = null;
		btnHelp = null;
		btnAbout = null;
		btnExit = null;
		soundOffBtn = null;
		soundOnBtn = null;
		bgNormal = null;
		bgSelected = null;
		textNormal = null;
		textSelected = null;
		proceedBtnPressed = null;
		proceedBtnIdle = null;
		mainMenuUi.release();
		mainMenuUi = null;
		stageUi.release();
		stageUi = null;
		LayoutCache.clear();
		Sound.releaseMusic("Music/MainMenu.mp3");
	}

	@Override
	public final void update() {
		GameState gameState = GameState.getInstance();
		// While a dialog shows, the message timer and tickCount do not advance.
		if (gameState.isDialogShowing()) {
			gameState.update();
		} else {
			if (messageTimer > 0) {
				messageTimer--;
			}
			tickCount++;
		}
	}

	@Override
	public final void onPause() {
		// Reached through GameView.setPaused.
		Sound.pauseMusic("Music/MainMenu.mp3");
	}

	@Override
	public final void onResume() {
		Sound.playMusic("Music/MainMenu.mp3");
	}

	@Override
	public final void enter() {
		super.enter();
		// enter reads mainMenuUi, stageUi and the text bitmaps, so loadAssets must have run first.
		buttonOffsets = new int[6];
		selectedIndex = new int[2];
		modeTable = new int[2][];
		modeTable[0] = new int[] {0, 1, 2, 3, 4, 5};
		buttonRects = new int[6][];
		for (int i = 0; i < 6; i++) {
			buttonRects[i] = mainMenuUi.getRect(i, false);
		}
		stageRects = new int[3][];
		for (int i = 0; i < 3; i++) {
			stageRects[i] = stageUi.getRect(i, false);
		}
		textNormalWidth = textNormal.getWidth();
		// Integer division, so any rows beyond three whole frames are never drawn.
		textNormalFrameHeight = textNormal.getHeight() / 3;
		textSelectedWidth = textSelected.getWidth();
		textSelectedFrameHeight = textSelected.getHeight() / 3;
		// Loads the saved GameInfo into GameData.gameInfo, the same array the stage choice is
		// later saved from.
		GameSaver.load("GameInfo", GameData.gameInfo);
	}

	@Override
	public final void exit() {
		super.exit();
		// After exit these arrays are null, so drawing or touching this screen needs enter to run
		// again.
		buttonOffsets = null;
		selectedIndex = null;
		for (int i = 0; i < modeTable.length; i++) {
			modeTable[i] = null;
		}
		modeTable = null;
		for (int i = 0; i < buttonRects.length; i++) {
			buttonRects[i] = null;
		}
		buttonRects = null;
		for (int i = 0; i < stageRects.length; i++) {
			stageRects[i] = null;
		}
		stageRects = null;
	}
}
