/*
 * Sets up a full-screen game activity: onCreate records the display's scale against the 480x800
 * layout, loads the saved info array, builds a main-looper Handler, registers for accelerometer
 * updates and then shows a GameView. The static instance lets the rest of the game reach the
 * activity through static helpers, so those helpers work only after onCreate has run. Requests
 * from other threads go through the handler, so dialogs, toasts and finish run on the main thread.
 * The lifecycle callbacks pause, resume and end the GameView, and sensor readings shrink to a
 * three-way tilt read by getTilt.
 */
package com.ly.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ly.a11.engine.ColorPalette;
import com.ly.a11.scene.GameView;
import com.ly.game.data.GameData;
import com.ly.game.data.GameSaver;
import com.ly.stub.AdServices;

/**
 * Starts the game: a full-screen GameView on the 480x800 layout scaled to the display. Ads and
 * analytics go to the AdServices stand-in.
 */
public final class MainActivity extends Activity implements SensorEventListener {

	/**
	 * Set in onCreate; each static helper below dereferences it.
	 */
	private static MainActivity instance = null;
	/**
	 * 0 level, 1 left edge down, 2 right edge down; written only by onSensorChanged.
	 */
	private static int tilt = 0;
	public static boolean adColonyReady = false;

	private Handler handler;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// For example, a 720x1280 display gives scaleX 1.5 and scaleY 1.6.
		ColorPalette.scaleX = dm.widthPixels / 480f;
		ColorPalette.scaleY = dm.heightPixels / 800f;
		// Loaded before the GameView is built, so the first screen already sees the saved values.
		GameSaver.load("GameInfo", GameData.gameInfo);
		// What = 2 is GameView.quitApp: asks before leaving the game.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					new AlertDialog.Builder(MainActivity.this).setMessage("Exit the game?")
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).setNegativeButton("No", null).show();
				}
			}
		};
		AdServices.setVideoListener(new AdServices.VideoListener() {
			@Override
			public void onVideoReady(boolean ready) {
				adColonyReady = ready;
			}
		});
		SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		setContentView(new GameView(this));
	}

	@Override
	protected final void onPause() {
		super.onPause();
		GameView.setPaused(true);
	}

	@Override
	protected final void onResume() {
		super.onResume();
		GameView.setPaused(false);
	}

	@Override
	protected final void onDestroy() {
		((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
		GameView.requestExit();
		super.onDestroy();
	}

	/**
	 * X above 2 means the left edge is down, below -2 the right edge.
	 */
	@Override
	public final void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		// The bounds are strict: x = 3.1 gives 1, x = -2.0 gives 0 and x = -2.5 gives 2.
		tilt = x > 2 ? 1 : (x < -2 ? 2 : 0);
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		// The tilt reads the values alone.
	}

	public static int getTilt() {
		return tilt;
	}

	public static Vibrator getVibrator() {
		return (Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public static void sendMessage(Message msg) {
		instance.handler.sendMessage(msg);
	}

	public static void exitApp() {
		// Posted to the main looper, so finish runs on the UI thread whatever thread calls this.
		instance.handler.post(new Runnable() {
			@Override
			public void run() {
				instance.finish();
			}
		});
	}

	public static SharedPreferences getPrefs(String name) {
		return instance.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static void showToast(final String text) {
		instance.handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(instance, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Slot 27 keeps the furthest place reached, so the splash knows a new save.
	 */
	public static void setPlace(int place) {
		// Only a higher place is written and saved. If slot 27 holds 3, setPlace(2) saves nothing,
		// and setPlace(5) stores 5 and saves. AdServices is told in both cases.
		if (GameData.gameInfo[27] < place) {
			GameData.gameInfo[27] = place;
			GameSaver.save("GameInfo", GameData.gameInfo);
		}
		AdServices.setPlace(place);
	}

	public static void postEvent(int kind, String name) {
		AdServices.postEvent(kind, name);
	}

	public static void postInterstitial() {
		AdServices.showInterstitial();
	}

	public static void postAdColonyVideo() {
		AdServices.showVideo();
	}
}
