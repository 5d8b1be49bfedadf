package com.ly.game.data;

import android.view.MotionEvent;

import com.ly.a11.engine.Canvas2;
import com.ly.a11.engine.HitTest;
import com.ly.a11.scene.GameView;

import java.util.Vector;

/**
 * What overlays the screens: the tip boxes (the shop tip and the guide of the first run) and the
 * phases of the boss battle.
 */
public final class GameState {
	/** Guide tips of the run (mode 1) and the shop tip (mode 11). */
	private static final int TIP_CHARGE = 0, TIP_DASH = 1, TIP_SHOP = 11;
	private static final String[] GUIDE_TEXTS = {
			"Tap to stop the charge bar and launch the rocket.",
			"Tap below the hero to dash at the enemies. Hits give score and speed."
	};
	private static final String SHOP_TEXT =
			"Spend gold and gems on upgrades, jewelry and props here, then press Start.";
	/** The tip box (x, y, w, h) and its text: 22 px, 28 characters a line. */
	private static final int[] BOX = {40, 320, 400, 160};
	private static final int TEXT_SIZE = 22, LINE_CHARS = 28;
	/** Counts of a battle phase's entry. */
	private static final int ENTRY_COUNTS = 25;

	private static GameState instance = null;

	/** The open tip, -1 none. */
	public int dialog = -1;
	/** The screen that owns the tip: 11 the shop, 1 the run. */
	public int mode = 0;
	/** Battle phase: 0 none, 5 the boss enters, 7 it attacks, 9 it is beaten, 10 the role landed. */
	public int phase = 0;
	/** Banner: 0 none, 8 warning, 10 win. */
	public int screen = 0;

	private int frames = 0;
	// A release closes the tip on the next tick, so the event that closes it is still blocked.
	private boolean closing = false;
	// The armed guide tip (-1 none), when it is due, and how many were armed since the reset.
	private int armedTip = -1;
	private long dueTime = 0L;
	private int armCount = 0;
	private int[] bounds = null;
	private int touchX = -1, touchY = -1;
	private int entry = 0;

	public static GameState getInstance() {
		if (instance == null) {
			instance = new GameState();
		}
		return instance;
	}

	/** Opens tip id; the shop tip (11) belongs to the shop. */
	public final void showDialog(int id) {
		dialog = id;
		frames = 0;
		closing = false;
		if (id == TIP_SHOP) {
			mode = TIP_SHOP;
		}
	}

	public final boolean isDialogShowing() {
		return dialog != -1;
	}

	/** Counts the open tip's frames, or closes it when a release asked for that. */
	public final void update() {
		if (closing) {
			close();
		} else if (dialog != -1) {
			frames++;
		}
	}

	/** Any release closes the open tip (on the next tick), wherever it falls. */
	public final void onTap(int x, int y) {
		if (dialog != -1) {
			closing = true;
		}
	}

	public static void dispatchTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			getInstance().onTap((int) event.getX(), (int) event.getY());
		}
	}

	/** A tip is open and (x, y) is on its box. */
	public final boolean isTapConsumed(int x, int y) {
		return dialog != -1 && HitTest.contains(x, y, BOX[0], BOX[1], BOX[2], BOX[3]);
	}

	/** True until the shop tip has been closed once. */
	public final boolean shouldShowTip() {
		return GameData.getInfo(29) == 0;
	}

	public final boolean canStartDirectly() {
		return GameData.getInfo(26) != 0;
	}

	/** 0 at the splash, -1 when a run opens: no tip open, none armed. */
	public final void setState(int state) {
		dialog = -1;
		closing = false;
		armedTip = -1;
		armCount = 0;
	}

	/** Arms the next guide tip ms from now: the first the charge bar, then the dash. */
	public final void startTimer(int ms) {
		if (GameData.getInfo(30) != 0) {
			return;
		}
		armedTip = armCount == 0 ? TIP_CHARGE : TIP_DASH;
		armCount++;
		dueTime = GameView.getElapsedTime() + ms;
	}

	/** An armed tip is due or a guide tip is open. */
	public final boolean isTimerDone() {
		return (armedTip != -1 && GameView.getElapsedTime() >= dueTime) || isLocked();
	}

	/** One step of the world: the tip's frames, a due guide tip opens, the battle entry counts. */
	public final void advance() {
		update();
		if (dialog == -1 && armedTip != -1 && GameView.getElapsedTime() >= dueTime) {
			showDialog(armedTip);
			mode = 1;
			armedTip = -1;
		}
		if (phase != 0 && entry < ENTRY_COUNTS) {
			entry++;
			if (entry == ENTRY_COUNTS) {
				screen = 0;
			}
		}
	}

	/** Rect (x, y, w, h) of the charge bar. */
	public final void setBounds(int[] rect) {
		bounds = rect;
	}

	/** A guide tip is open and (x, y) is on the charge bar or on the tip's box. */
	public final boolean isTouchInside(int x, int y) {
		return isLocked() && (HitTest.contains(x, y, bounds[0], bounds[1], bounds[2], bounds[3])
				|| HitTest.contains(x, y, BOX[0], BOX[1], BOX[2], BOX[3]));
	}

	/** A guide tip of the run is open. */
	public final boolean isLocked() {
		return dialog != -1 && mode == 1;
	}

	/** Keeps the last release. */
	public final void setTouch(int x, int y) {
		touchX = x;
		touchY = y;
	}

	public final void startBattle() {
		phase = 5;
		screen = 8;
		entry = 0;
	}

	public final void endBattle() {
		phase = 0;
		screen = 0;
	}

	public final void setPhase(int n) {
		phase = n;
		entry = 0;
		screen = n == 10 ? 10 : 0;
	}

	public final boolean isBattle() {
		return phase != 0;
	}

	/** The phase's entry is over. */
	public final boolean isReady() {
		return entry >= ENTRY_COUNTS;
	}

	public final boolean isFinished() {
		return phase == 10 && isReady();
	}

	/** The banner, then the open tip with its wrapped text and a blinking hint. */
	public final void draw(Canvas2 c) {
		float size = c.getPaint().getTextSize();
		c.setTextSize(TEXT_SIZE);
		if (screen == 8 || screen == 10) {
			c.setColor(0xAA000000);
			c.fillRect(0, 160, 480, 80);
			c.setColor(screen == 8 ? 0xFFFF3030 : 0xFFFFD700);
			c.drawString(screen == 8 ? "WARNING: BOSS" : "YOU WIN", 240, 200, 65552);
		}
		if (dialog != -1) {
			if (dialog == TIP_CHARGE && bounds != null) {
				c.setColor(0xFFFFD700);
				c.drawRect(bounds[0] - 3, bounds[1] - 3, bounds[2] + 6, bounds[3] + 6);
			}
			c.setColor(0xDD1A237E);
			c.fillRect(BOX[0], BOX[1], BOX[2], BOX[3]);
			c.setColor(-1);
			c.drawRect(BOX[0] + 3, BOX[1] + 3, BOX[2] - 6, BOX[3] - 6);
			String[] lines = wrapText(c, dialog == TIP_SHOP ? SHOP_TEXT : GUIDE_TEXTS[dialog], LINE_CHARS);
			int h = c.getFontHeight();
			for (int i = 0; i < lines.length; i++) {
				c.drawString(lines[i], 240, BOX[1] + 16 + i * h, 4112);
			}
			// The hint shows 15 frames, hides 15.
			if ((frames / 15 & 1) == 0) {
				c.drawString("Tap to continue", 240, BOX[1] + BOX[3] - 12, 1048592);
			}
		}
		c.setColor(-1);
		c.getPaint().setTextSize(size);
	}

	/**
	 * Splits text at spaces into lines of at most charsPerLine characters. A hyphen in a word
	 * ("to-ol") is a break hint: the line may end after it, else it is dropped. A word longer than
	 * a line with no hint that fits is cut.
	 */
	public static String[] wrapText(Canvas2 c, String text, int charsPerLine) {
		Vector<String> lines = new Vector<String>();
		String line = "";
		String[] words = text.split(" ");
		for (int i = 0; i < words.length; i++) {
			String rest = words[i];
			while (rest.length() > 0) {
				String whole = rest.replace("-", "");
				int room = charsPerLine - line.length() - (line.length() > 0 ? 1 : 0);
				String sep = line.length() > 0 ? " " : "";
				if (whole.length() <= room) {
					line = line + sep + whole;
					break;
				}
				// The longest head ending at a hyphen that still fits.
				int cut = -1;
				for (int k = rest.indexOf('-'); k >= 0; k = rest.indexOf('-', k + 1)) {
					if (rest.substring(0, k).replace("-", "").length() + 1 <= room) {
						cut = k;
					}
				}
				if (cut >= 0) {
					lines.add(line + sep + rest.substring(0, cut).replace("-", "") + "-");
					line = "";
					rest = rest.substring(cut + 1);
				} else if (line.length() > 0) {
					lines.add(line);
					line = "";
				} else {
					lines.add(whole.substring(0, charsPerLine));
					rest = whole.substring(charsPerLine);
				}
			}
		}
		if (line.length() > 0) {
			lines.add(line);
		}
		String[] out = new String[lines.size()];
		lines.copyInto(out);
		return out;
	}

	/** Closes the tip; the shop tip and the dash tip are remembered in the save. */
	private void close() {
		closing = false;
		if (dialog == TIP_SHOP) {
			GameData.getInfo()[29] = 1;
			GameSaver.save("GameInfo", GameData.gameInfo);
		} else if (dialog == TIP_DASH && mode == 1) {
			GameData.getInfo()[30] = 1;
			GameSaver.save("GameInfo", GameData.gameInfo);
		}
		dialog = -1;
	}
}
