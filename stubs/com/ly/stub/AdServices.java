package com.ly.stub;

import android.util.Log;

import java.util.Vector;

/**
 * Stand-in for the ad and analytics services, which are not rebuilt here. It logs what it is
 * asked, has no video ready unless a test's own call says so, and plays nothing.
 */
public final class AdServices {

	/** Called when a video becomes ready or stops being ready. */
	public interface VideoListener {
		void onVideoReady(boolean ready);
	}

	/** Every request in the order it was asked, e.g. "event:0:Skill-Lift". */
	public static final Vector<String> requests = new Vector<String>();

	private static VideoListener listener = null;

	public static void setVideoListener(VideoListener l) {
		listener = l;
		l.onVideoReady(false);
	}

	/** Only a test's own call makes a video ready. */
	public static void setVideoReady(boolean ready) {
		if (listener != null) {
			listener.onVideoReady(ready);
		}
	}

	public static void setPlace(int place) {
		log("place:" + place);
	}

	public static void postEvent(int kind, String name) {
		log("event:" + kind + ":" + name);
	}

	public static void showInterstitial() {
		log("interstitial");
	}

	public static void showVideo() {
		log("video");
	}

	private static void log(String request) {
		requests.add(request);
		Log.i("AdServices", request);
	}
}
