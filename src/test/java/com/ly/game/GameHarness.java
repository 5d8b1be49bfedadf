package com.ly.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.ly.a11.engine.ColorPalette;
import com.ly.a11.scene.GameView;
import com.ly.a11.scene.Scene;
import com.ly.game.data.GameData;
import com.ly.stub.AdServices;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the game as a player would: MainActivity started, the surface created, GameView's own loop
 * thread driving the scenes, touches and keys handed to the view. Back-buffer coordinates.
 */
public final class GameHarness {

	/** The host's surface: a real canvas on a 480x800 bitmap, so every frame draws. */
	@Implements(SurfaceView.class)
	public static class DrawnSurfaceView extends ShadowSurfaceView {
		public static final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(screen);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				frames++;
			}
		};
		public static volatile int frames = 0;

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final GameView view;

	private GameHarness(int[] save) {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		AdServices.requests.clear();
		Arrays.fill(GameData.gameInfo, 0);
		if (save != null) {
			// Written as GameSaver keeps it, one key per slot, before the activity reads it.
			SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
					.getSharedPreferences("GameInfo", 0).edit();
			for (int i = 0; i < save.length; i++) {
				editor.putInt(String.valueOf(i), save[i]);
			}
			editor.commit();
		}
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		SurfaceHolder holder = view.getHolder();
		view.surfaceCreated(holder);
	}

	/** A new save; save, when given, is written before the start. */
	public static GameHarness start(int[] save) {
		return new GameHarness(save);
	}

	/** Waits for the loop to enter a scene of class c and run a few ticks in it. */
	@SuppressWarnings("unchecked")
	public <T extends Scene> T waitFor(Class<T> c) {
		long end = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < end) {
			Scene s = GameView.getScreen();
			if (c.isInstance(s)) {
				ticks(4);
				return (T) s;
			}
			sleep(20);
		}
		throw new AssertionError("never entered " + c.getSimpleName() + ", at " + GameView.getScreen());
	}

	/** Lets about n loop passes run. */
	public void ticks(int n) {
		int start = DrawnSurfaceView.frames;
		long end = System.currentTimeMillis() + 200L * n + 2000;
		while (DrawnSurfaceView.frames < start + n && System.currentTimeMillis() < end) {
			sleep(10);
		}
	}

	/**
	 * Returns just after a frame was posted, while the loop sleeps out its period, so that an
	 * event handed on now is not swapped under the loop while it reads the last one.
	 */
	void betweenFrames() {
		int f = DrawnSurfaceView.frames;
		long end = System.currentTimeMillis() + 2000;
		while (DrawnSurfaceView.frames == f && System.currentTimeMillis() < end) {
			sleep(1);
		}
	}

	public void touch(int action, int x, int y) {
		betweenFrames();
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, action, x * ColorPalette.scaleX, y * ColorPalette.scaleY, 0));
		ticks(2);
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void key(int keyCode) {
		betweenFrames();
		view.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		ticks(2);
		betweenFrames();
		view.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		ticks(2);
	}

	/** Runs what the loop posted to the main thread. */
	public void idleMain() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the exit question that GameView.quitApp opened. */
	public void answerExit(boolean yes) {
		idleMain();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		if (question == null || !question.isShowing()) {
			throw new AssertionError("no exit question");
		}
		question.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		idleMain();
	}

	/** The pixel the player sees at back-buffer (x, y). */
	public int pixel(int x, int y) {
		return DrawnSurfaceView.screen.getPixel(x, y);
	}

	/** Ends the loop and waits for its thread, so that none of its passes runs into the next test. */
	public void stop() {
		GameView.requestExit();
		try {
			Field loop = GameView.class.getDeclaredField("loopThread");
			Field paused = GameView.class.getDeclaredField("paused");
			loop.setAccessible(true);
			paused.setAccessible(true);
			// A paused loop only sleeps on its own flag.
			if (!paused.getBoolean(view)) {
				((Thread) loop.get(view)).join(20000);
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new AssertionError(e);
		}
		idleMain();
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
