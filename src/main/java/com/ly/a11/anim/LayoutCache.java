package com.ly.a11.anim;

import android.graphics.Bitmap;

import com.ly.a11.engine.ImageLoader;

import java.io.IOException;
import java.util.HashMap;

/**
 * Images shared by the AnimData of a screen, loaded once by asset path. A screen's exit empties it.
 */
public final class LayoutCache {

	private static final HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();

	/** The image at asset path, loaded on first use; null if the load failed. */
	public static Bitmap get(String path) {
		if (!images.containsKey(path)) {
			Bitmap b = null;
			try {
				b = ImageLoader.loadBitmap(path);
			} catch (IOException e) {
				e.printStackTrace();
			}
			images.put(path, b);
		}
		return images.get(path);
	}

	/** Recycles every cached image and empties the cache. */
	public static void clear() {
		for (Bitmap b : images.values()) {
			if (b != null)
				b.recycle();
		}
		images.clear();
	}
}
