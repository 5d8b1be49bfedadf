/*
 * Modal purchase popup run as a state machine held in state; update and draw are called every
 * frame, and setTouchPoint feeds in taps. State 0 asks whether to proceed, and state 1 checks the
 * owned count for MainScene's selected slot. State 2 offers a purchase paid from entries 2 (gold)
 * and 3 (gems) of the player stats, state 3 passes straight on to 4, and state 4 hands update and
 * drawing to GameHolder's board. State 5 shows the failure message with the same buttons as state
 * 0. Button one moves forward, and button two calls cancelAction, which closes the board where
 * needed, clears the slot and unpauses the game.
 */
package com.ly.game.data;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ly.game.MainActivity;
import com.ly.a11.engine.Canvas2;
import com.ly.a11.engine.HitTest;
import com.ly.a11.engine.ImageLoader;
import com.ly.a11.scene.MainScene;

import java.io.IOException;

public final class PurchaseDialog {

	public static int fontSize = 35;

	MainScene mainScene;
	// Frames RoleActor counts before it opens an offer; an offer or a running skill resets it.
	public int waitFrames;
	public boolean confirmed;

	private Bitmap boxBitmap;
	private int boxWidth, boxHeight, boxX, boxY;

	private Bitmap textBitmap1, textBitmap0, leftButtonBitmap,
			rightButtonBitmap;

	/**
	 * -1 means no popup, and draw and update do nothing in that state.
	 */
	public int state = -1;

	/**
	 * Read from saved info 4-6 once at construction; cancelPurchase decrements these copies and
	 * writes them back.
	 */
	private int firstToolCount = 0, secondToolCount = 0, thirdToolCount = 0;
	private int touchX, touchY;
	private String[] messages = {
			"Huge masses of lava are coming, need a lift?",
			"You don't have this to-ol, need to add it?", // 购买工具
			"Your HP is low, need to recover?", // 购买生命值
			"Purchase Succeed", "Purchase Failed"
	};
	private int[] buttonRect = new int[4];
	private int[] secondButtonRect = new int[4];
	private int[] playerStats;

	public PurchaseDialog() {
		firstToolCount = GameData.getInfo(4);
		secondToolCount = GameData.getInfo(5);
		thirdToolCount = GameData.getInfo(6);
		playerStats = GameData.getInfoArray();

		mainScene = MainScene.getInstance();

		try {
			boxBitmap = ImageLoader.loadBitmap("Public/Box.png");
			boxWidth = boxBitmap.getWidth();
			boxHeight = boxBitmap.getHeight();
			// The box is centred on a 480-wide screen, so a 400-pixel box gives boxX 40.
			boxX = 240 - boxWidth / 2;
			boxY = 266;

			textBitmap1 = ImageLoader.loadBitmap("Public/Text1.png");
			textBitmap0 = ImageLoader
					.loadBitmap("Public/Text0.png");
			// Text1.png holds both buttons side by side. Each rectangle is half its width and sits
			// just below the box, the left one at the box's left edge and the right one flush with
			// its right edge; a 200-wide strip and a 400-wide box give x 40 and 340.
			leftButtonBitmap = textBitmap1;
			rightButtonBitmap = textBitmap1;

			buttonRect[2] = textBitmap1.getWidth() / 2;
			buttonRect[3] = textBitmap1.getHeight();
			buttonRect[0] = boxX;
			buttonRect[1] = boxY + boxHeight;

			secondButtonRect[2] = textBitmap1.getWidth() / 2;
			secondButtonRect[3] = textBitmap1.getHeight();
			secondButtonRect[0] = boxX + boxWidth - secondButtonRect[2];
			secondButtonRect[1] = boxY + boxHeight;

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static PurchaseDialog getInstance() {
		return GameHolder.getPurchaseDialog();
	}

	private void drawPopup(final Canvas2 canvas, final int messageIndex) {
		// 画背景
		canvas.setColor(0x66222222);
		// Dims the whole 480x800 screen behind the box.
		canvas.fillRect(0, 0, 480, 800);
		// 画虚幻框
		canvas.setColor(Color.BLACK);
		if (boxBitmap != null) {
			canvas.drawBitmap(boxBitmap, boxX, boxY,
					4097);
		}
		canvas.setTextSize(fontSize);
		// 消息
		int textOffsetY = 20;
		// The wrap width is boxWidth / fontSize + 2, for example 13 for a 400-pixel box at size
		// 35.
		ImageLoader.drawText(canvas,
				GameState.wrapText(canvas, messages[messageIndex],
						(boxWidth / fontSize) + 2),
				boxX + 30,
				boxY + textOffsetY, boxWidth, boxHeight, boxY
						+ textOffsetY);

		// The clip is opened back to the whole screen before the tint and the buttons are drawn.
		canvas.clipRect(0.0f, 0.0f, 480.0f, 800.0f);
		canvas.setColor(0x22F7F7F7);
		canvas.fillRect(boxX, boxY, boxWidth, boxHeight - 10);
		// 画按钮
		canvas.setColor(Color.BLACK);
		if (leftButtonBitmap != null) {
			ImageLoader.drawRegion(canvas, leftButtonBitmap, 0, 0,
					buttonRect[2], buttonRect[3], 0, buttonRect[0],
					buttonRect[1], 4097);
			// A source x of secondButtonRect[2] takes the right half of the strip.
			ImageLoader.drawRegion(canvas, rightButtonBitmap,
					secondButtonRect[2], 0, secondButtonRect[2],
					secondButtonRect[3], 0, secondButtonRect[0],
					secondButtonRect[1], 4097);
		}
	}

	/**
	 * Returns {gold, gems}: 50 gems for slots 0 and 1, 5000 gold and 20 gems for slot 2, and zeros
	 * for any other slot.
	 */
	private int[] getCost() {
		int[] costs = new int[2];
		switch (mainScene.getSelectedSlot()) {
		case 0:
			costs[1] = 50;
			break;
		case 1:
			costs[1] = 50;
			break;
		case 2:
			costs[0] = 5000;
			costs[1] = 20;
			break;
		default:
			break;
		}
		return costs;
	}

	private void resetTouch() {
		touchX = -1;
		touchY = -1;
	}

	/**
	 * A hit clears the stored tap, so one tap fires a button only once, however many frames update
	 * runs.
	 */
	private boolean isButtonOneTouched() {
		if (HitTest.contains(touchX, touchY, buttonRect[0],
				buttonRect[1], buttonRect[2], buttonRect[3])) {
			resetTouch();
			return true;
		}
		return false;
	}

	private boolean isButtonTwoTouched() {
		if (HitTest.contains(touchX, touchY,
				secondButtonRect[0], secondButtonRect[1],
				secondButtonRect[2], secondButtonRect[3])) {
			resetTouch();
			return true;
		}
		return false;
	}

	/**
	 * Slot 2 always closes the board, slot 1 only while confirmed is false, and slot 0 leaves it
	 * as it is.
	 */
	private void cancelAction() {
		switch (mainScene.getSelectedSlot()) {
		case 0:
			break;
		case 1:
			if (!confirmed) {
				GameHolder.getBoard().close();
			}
			break;
		case 2:
			GameHolder.getBoard().close();
			break;
		default:
			break;
		}
		mainScene.setSelectedSlot(-1);
		state = -1;
		GameHolder.getInstance().setPaused(false);
		confirmed = false;

	}

	/**
	 * Entering state 0 or 2 pauses the game; entering state 4 opens the board only for slot 0.
	 */
	public final void setState(final int newState) {
		state = newState;
		switch (state) {
		case 0:
			GameHolder.getInstance().setPaused(true);
			waitFrames = 0;
			break;
		case 4:
			if (mainScene.getSelectedSlot() == 0) {
				GameHolder.getBoard().open();
			}
			break;
		case 2: // 确定继续或者取消；
			// 主界面按钮呈未点动状态
			GameHolder.getInstance().setPaused(true);
			break;
		}
	}

	public final void setTouchPoint(int x, int y) {
		touchX = x;
		touchY = y;
	}

	public final void draw(final Canvas2 canvas) {
		switch (state) {
		// 提示购买工具
		case 0:
			// Message 0 for slot 1 and message 2 for slot 2; other slots draw no popup in this
			// state.
			if (mainScene.getSelectedSlot() == 1) {
				this.drawPopup(canvas, 0);
			} else if (mainScene.getSelectedSlot() == 2) {
				this.drawPopup(canvas, 2);
			}
			break;
		case 2:
			drawPopup(canvas, 1);
			break;
		case 5:
			drawPopup(canvas, 4);
			break;
		case 4:
			GameHolder.getBoard().draw(canvas);
			break;
		}
	}

	public final void update() {
		switch (state) {
		case 0: // 购买警告
			if (isButtonOneTouched()) {
				setState(1);
			} else if (isButtonTwoTouched()) {
				cancelAction();
			}
			break;
		// 检查够不够
		case 1:
			// Picks the owned count for the slot: any left skips payment and goes to state 4, and
			// none goes to the offer in state 2.
			int selected = mainScene.getSelectedSlot();
			int thisKindToolCount = 0;
			switch (selected) {
			case 0:
				thisKindToolCount = firstToolCount;
				break;
			case 1:
				thisKindToolCount = secondToolCount;
				break;
			case 2:
				thisKindToolCount = thirdToolCount;
				break;
			}
			if (thisKindToolCount > 0) {
				setState(4);
			} else {
				setState(2);
			}
			break;
		// 购买，按钮触发
		case 2:
			int[] cost = getCost();
			int costTool = cost[0];
			int costHp = cost[1];
			if (isButtonOneTouched()) {
				// Both costs must be covered; for example, slot 2 with 6000 gold and 10 gems fails
				// on gems, shows only a toast, and stays in state 2.
				if (playerStats[2] >= costTool
						&& playerStats[3] >= costHp) {
					playerStats[2] -= costTool;
					playerStats[3] -= costHp;
					GameSaver.save("GameInfo", GameData.gameInfo);
					MainActivity.showToast("Success! Cost: "
							+ (costTool != 0 ? " Gold " + costTool + "," : "")
							+ (" Gem " + costHp));
					setState(3);
				} else {
					MainActivity.showToast("Gold/Gem Not Enough!");
				}

			} else if (isButtonTwoTouched()) {
				cancelAction();
			}
			break;
		case 3: // 过渡
			setState(4);
			break;
		case 4:
			GameHolder.getBoard().update();
			// Held at 0 on every frame the board runs.
			waitFrames = 0;
			break;
		case 5:
			if (isButtonOneTouched()) {
				setState(1);
			} else if (isButtonTwoTouched()) {
				cancelAction();
			}
			break;
		}
	}

	/**
	 * 关闭购买盘；
	 */
	public final void cancelPurchase() {
		// The slot is read before it is cleared; a use bought for gems leaves the count as it was.
		int slot = mainScene.getSelectedSlot();
		mainScene.setSelectedSlot(-1);
		this.state = -1;
		int[] stats = GameData.getInfoArray();

		// 主界面按钮继续动作
		GameHolder.getInstance().setPaused(false);
		confirmed = false;
		switch (slot) {
		case 0:
			// Counts never drop below 0.
			if (firstToolCount > 0) firstToolCount--;
			stats[4] = firstToolCount;
			break;
		case 1:
			if (secondToolCount > 0) secondToolCount--;
			stats[5] = secondToolCount;
			break;
		case 2:
			if (thirdToolCount > 0) thirdToolCount--;
			stats[6] = thirdToolCount;

			break;
		}
		GameSaver.save("GameInfo", GameData.gameInfo);
	}

	public final void release() {
		if (boxBitmap != null) {
			boxBitmap.recycle();
			leftButtonBitmap.recycle();
			rightButtonBitmap.recycle();
			boxBitmap = null;
			leftButtonBitmap = null;
			rightButtonBitmap = null;
		}

	}

}
