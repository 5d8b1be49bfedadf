/*
 * Hosts the game's single drawing surface and its fixed-tick loop thread. The UI thread only
 * records the latest key or touch event and any screen request, in volatile fields. The loop
 * thread, started in surfaceCreated, picks these up each tick: it swaps screens, passes input to
 * the current Scene, calls update and then draws. Every frame is drawn into a static 480x800 back
 * buffer and then scaled onto the surface, so scenes work in that fixed coordinate space. The
 * static helpers reach the view through the instance stored by the constructor, so none of them
 * may be called before a GameView exists.
 */
package com.ly.a11.scene;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ly.game.MainActivity;
import com.ly.a11.engine.BackKeyHandler;
import com.ly.a11.engine.Canvas2;
import com.ly.a11.engine.ColorPalette;
import com.ly.a11.engine.ImageLoader;
import com.ly.a11.engine.Sound;

public final class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	/**
	 * Clock for getElapsedTime: the start of play, the moment the current pause began (0 until the
	 * first pause) and the sum of all finished pauses.
	 */
	private static long startTimeMs = 0L;
	private static long pauseStartMs = 0L;
	private static long totalPausedMs = 0L;
	private static final Bitmap backBuffer = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
	private static final Canvas backCanvas = new Canvas(backBuffer);
	private static final Matrix drawMatrix = new Matrix();
	private static GameView instance = null;
	/**
	 * Shake displacement per step, with row 0 for x and row 1 for y. drawFrame reads column
	 * shakeFrames and multiplies it by 3, so shakeFrames must stay within 0..7 while it is
	 * non-negative.
	 */
	private static final int[][] shakeOffsets = {
			{-1, 1, -1, 0, 1, -1, 1, 0},
			{-1, 0, 1, -1, 1, 0, -1, 1}};
	// Set by the UI thread and read by the loop thread.
	private volatile boolean exitRequested = false;
	private volatile boolean paused = false;
	private volatile boolean screenChangePending = true;
	private boolean drawEnabled = true;
	private int frameDelay = 20;
	private int frameRate = 1;
	private int frameCount = 0;
	/**
	 * -1 means no shake; otherwise it is the next shake column to use, counted down by each drawn
	 * frame.
	 */
	private int shakeFrames = -1;
	private Thread loopThread = null;
	private Vibrator vibrator = null;
	private Canvas2 painter = null;
	private SurfaceHolder surfaceHolder = null;
	private volatile Scene currentScreen = null;
	private volatile Scene nextScreen = null;
	private Canvas lockedCanvas = null;
	private Paint paint = null;
	private volatile KeyEvent pendingKeyEvent = null;
	private volatile MotionEvent pendingMotionEvent = null;

	public GameView(MainActivity context) {
		super(context);
		// This must run before setScreen below, which writes through instance.
		instance = this;
		vibrator = MainActivity.getVibrator();
		paint = ImageLoader.paint;
		// Keeps the paint's original text size before it is replaced with the game text size.
		ColorPalette.defaultTextSize = (int) paint.getTextSize();
		paint.setTextSize(ColorPalette.textSize);
		paint.setFakeBoldText(true);
		painter = new Canvas2();
		painter.setPaint(paint);
		ColorPalette.fontHeight = painter.getFontHeight();
		ColorPalette.halfFontHeight = ColorPalette.fontHeight >> 1;
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		setFocusable(true);
		frameDelay = 20;
		// 1000 / 20 = 50; the loop uses this as the tick length in milliseconds it sleeps toward.
		frameRate = 1000 / frameDelay;
		currentScreen = new SplashScreen();
		// Current and next screen are both the splash, with a change pending, so the first loop
		// tick enters it before any input or drawing reaches it.
		setScreen(currentScreen);
		startTimeMs = System.currentTimeMillis();
		totalPausedMs = 0L;
		pauseStartMs = 0L;
	}

	public static long getElapsedTime() {
		// Pauses are subtracted: a start at 1000, 3000 ms paused in total and a current time of
		// 10000 give 6000.
		return System.currentTimeMillis() - totalPausedMs - startTimeMs;
	}

	public static void setScreen(Scene screen) {
		instance.nextScreen = screen;
		instance.screenChangePending = true;
	}

	public static void setPaused(boolean isPaused) {
		instance.paused = isPaused;
		if (instance.currentScreen != null) {
			if (isPaused) {
				pauseStartMs = System.currentTimeMillis();
				instance.currentScreen.onPause();
			} else {
				// A resume without an earlier pause finds pauseStartMs at 0. Setting it to now
				// makes the added gap 0 instead of the whole epoch time.
				if (pauseStartMs < 1) {
					pauseStartMs = System.currentTimeMillis();
				}
				// For example, a pause at 10000 and a resume at 12500 add 2500.
				totalPausedMs = totalPausedMs + (System.currentTimeMillis() - pauseStartMs);
				instance.currentScreen.onResume();
			}
		}
	}

	public static void requestRedraw() {
		// Draws synchronously on the calling thread instead of waiting for the next tick.
		instance.drawFrame();
	}

	public static Scene getScreen() {
		return instance.currentScreen;
	}

	public static AssetManager getAssets() {
		return instance.getResources().getAssets();
	}

	public static Paint getPaint() {
		return instance.paint;
	}

	public static int getFrameDelay() {
		return instance.frameDelay;
	}

	public static void requestExit() {
		instance.exitRequested = true;
	}

	public static void quitApp() {
		Message msg = new Message();
		// Hands what = 2 to MainActivity. The loop itself keeps running until requestExit is
		// called or an exception ends it.
		msg.what = 2;
		MainActivity.sendMessage(msg);
	}

	/** Clears a delivered event unless the UI thread has handed on a newer one meanwhile. */
	private synchronized void clearPending(Object delivered) {
		if (pendingMotionEvent == delivered) {
			pendingMotionEvent = null;
		}
		if (pendingKeyEvent == delivered) {
			pendingKeyEvent = null;
		}
	}

	private void drawFrame() {
		int dx;
		int dy;
		// lockCanvas returns null when the surface is unavailable; the frame is then skipped and
		// no shake step is used up.
		lockedCanvas = surfaceHolder.lockCanvas();
		if (lockedCanvas != null) {
			painter.setCanvas(backCanvas);
			// Clears the back buffer so nothing of the previous frame shows through.
			ImageLoader.fill(painter, Color.BLACK);
			currentScreen.onDraw(painter);
			if (shakeFrames >= 0) {
				dx = shakeOffsets[0][shakeFrames] * 3;
				dy = shakeOffsets[1][shakeFrames] * 3;
				shakeFrames--;
			} else {
				dx = 0;
				dy = 0;
			}
			drawMatrix.reset();
			drawMatrix.setScale(ColorPalette.scaleX, ColorPalette.scaleY);
			// Translating after the scale keeps the shake offset in screen pixels, so it is 3 px
			// at any scale.
			drawMatrix.postTranslate(dx, dy);
			lockedCanvas.drawBitmap(backBuffer, drawMatrix, paint);
			surfaceHolder.unlockCanvasAndPost(lockedCanvas);
		}
	}

	@Override
	public final synchronized boolean onKeyDown(int i, KeyEvent keyevent) {
		// Only the latest key event is kept, and the loop redelivers it every tick until its
		// ACTION_UP has been handled.
		pendingKeyEvent = keyevent;
		return true;
	}

	@Override
	public final boolean onKeyLongPress(int i, KeyEvent keyevent) {
		BackKeyHandler.handle();
		return true;

	}

	@Override
	public final boolean onKeyMultiple(int i, int j, KeyEvent keyevent) {
		BackKeyHandler.handle();
		return true;
	}

	@Override
	public final synchronized boolean onKeyPreIme(int i, KeyEvent keyevent) {
		pendingKeyEvent = keyevent;
		return true;
	}

	@Override
	public final boolean onKeyShortcut(int i, KeyEvent keyevent) {
		BackKeyHandler.handle();
		return true;
	}

	@Override
	public final synchronized boolean onKeyUp(int i, KeyEvent keyevent) {
		pendingKeyEvent = keyevent;
		return true;
	}

	@Override
	public final synchronized boolean onTouchEvent(MotionEvent motionevent) {
		// Maps screen pixels into back-buffer space. For example, with scaleX 1.5 a touch at x =
		// 360 becomes 240.
		motionevent.setLocation(motionevent.getX() / ColorPalette.scaleX,
				motionevent.getY() / ColorPalette.scaleY);
		// A copy: the framework recycles its event once this returns, before the loop reads it.
		pendingMotionEvent = MotionEvent.obtain(motionevent);
		return true;
	}

	@Override
	public final void run() {
		try{
			do {
				if (exitRequested) {
					break;
				}
	
				// While paused, sleeps in 50 ms steps and runs no frames; setPaused keeps this
				// time out of getElapsedTime.
				while (paused) {
					Thread.sleep(frameRate);
				}
	
				long currentTimeMs = System.currentTimeMillis();
	
				frameCount++;
	
				if (screenChangePending) {
					Scene nextScr = nextScreen;
	
					// The old screen is torn down only when it has set switching; otherwise it
					// stays alive for later reuse.
					if (currentScreen != null && currentScreen.switching) {
						currentScreen.exit();
						currentScreen = null;
						System.gc();
					}
					currentScreen = nextScr;
					if (nextScr.active) {
						nextScr.enter();
					}
					// A switching tick handles no input, update or draw; these resume on the next
					// tick with the new screen.
					screenChangePending = false;
				} else {
					// Handle pending motion event (touch)
					MotionEvent motionEvent = pendingMotionEvent;
					if (motionEvent != null) {
						int action = motionEvent.getAction();
						// ACTION_HOVER_MOVE is turned into ACTION_UP and delivered on the next tick.
						if (action == MotionEvent.ACTION_HOVER_MOVE) {
							motionEvent.setAction(MotionEvent.ACTION_UP);
						} else {
							currentScreen.onTouchEvent(motionEvent);
							// Events other than ACTION_UP stay pending, so a held touch reaches
							// the screen again every tick.
							if (action == MotionEvent.ACTION_UP) {
								clearPending(motionEvent);
							}
						}
					}
	
					// Handle pending key event
					KeyEvent keyEvent = pendingKeyEvent;
					if (keyEvent != null) {
						int action = keyEvent.getAction();
						int keyCode = keyEvent.getKeyCode();
	
						if (KeyEvent.ACTION_UP == action) {
							switch (keyCode) {
								case KeyEvent.KEYCODE_BACK:
									quitApp();
									break;
	
								case KeyEvent.KEYCODE_VOLUME_UP:
									if (ColorPalette.soundOn) {
										Sound.adjustVolume(Sound.volumeStep);
									}
									break;
	
								case KeyEvent.KEYCODE_VOLUME_DOWN:
									if (ColorPalette.soundOn) {
										Sound.adjustVolume(-Sound.volumeStep);
									}
									break;
	
								default:
									break;
							}
						}
						// The screen also receives the key, after the back and volume handling
						// above.
						currentScreen.onKeyEvent(keyEvent);
						if (KeyEvent.ACTION_UP == action) {
							clearPending(keyEvent);
						}
					}
	
					currentScreen.update();
	
					if (drawEnabled) {
						drawFrame();
					}
				}
	
	
	
				// Sleeps out the rest of the 50 ms tick. A tick that took 12 ms sleeps 38 ms; one
				// that took longer does not sleep.
				long remainingTime = frameRate + currentTimeMs - System.currentTimeMillis();
				if (remainingTime > 0) {
					Thread.sleep(remainingTime);
				}
			} while (true);
		} catch (Exception e) {
			// Any exception, including an interrupt during sleep, ends the loop and falls through
			// to exitApp.
			e.printStackTrace();
		}
		MainActivity.exitApp();
	}

	@Override
	public final void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		BackKeyHandler.handle();
	}
	
	@Override
	public final void surfaceCreated(SurfaceHolder surfaceholder) {
		BackKeyHandler.handle();
		// Only the first surface creation starts the loop thread; later surfaces reuse it.
		if (loopThread == null) {
			loopThread = new Thread(this);
			loopThread.start();
		}
	}
	
	@Override
	public final void surfaceDestroyed(SurfaceHolder surfaceholder) {
		BackKeyHandler.handle();
	}

}
