package com.ly.a11.anim;

import android.graphics.Bitmap;

import com.ly.a11.engine.Canvas2;
import com.ly.game.data.AssetUtil;

import java.util.ArrayList;

/*
 * The .anu format: plain UTF-8 text, one statement a line. "#" starts a comment that runs to the
 * end of the line; blank lines are ignored; words are separated by spaces or tabs.
 *   action                      starts a new action; actions are numbered 0, 1, 2... in file order
 *   frame                       starts a new frame in the current action, numbered 0, 1, 2...
 *   img <index> <dx> <dy>       draws image <index> of the image list with its top-left corner at
 *                               (x + dx, y + dy); parts are drawn in file order
 *   rect <n> <dx> <dy> <w> <h>  numbered rect n of the frame: top-left (x + dx, y + dy), size w x h
 * (x, y) is the player's position. An img or rect line before any "frame" opens frame 0 (and a
 * "frame" before any "action" opens action 0). The image list is one asset path a line, from the
 * .txt beside the .anu or from the caller; index 0 is its first line.
 * Example, a centred 200x80 button at the screen centre of a 240,400 player:
 *   action
 *   frame
 *   img 0 -100 -40
 *   rect 0 -100 -40 200 80
 */
public final class AnimData {

	// Images by index; null where a load failed (drawing skips it).
	private Bitmap[] images;
	// [action][frame][statement]: {index, dx, dy} for img, {n, dx, dy, w, h} for rect.
	private int[][][][] actions;

	/**
	 * Reads anuPath and loads the images once through LayoutCache. flag is the callers' sprite
	 * mark (true for the role and the dead anim); the data is read and drawn the same either way.
	 */
	public AnimData(String anuPath, String[] imageNames, boolean flag) {
		images = new Bitmap[imageNames.length];
		for (int i = 0; i < imageNames.length; i++) {
			String name = imageNames[i].trim();
			if (name.length() > 0)
				images[i] = LayoutCache.get(name);
		}

		ArrayList<ArrayList<ArrayList<int[]>>> list = new ArrayList<ArrayList<ArrayList<int[]>>>();
		String[] lines = AssetUtil.readLines(anuPath);
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			int c = line.indexOf('#');
			if (c >= 0)
				line = line.substring(0, c);
			line = line.trim();
			if (line.length() == 0)
				continue;
			String[] w = line.split("\\s+");
			if (w[0].equals("action")) {
				list.add(new ArrayList<ArrayList<int[]>>());
			} else if (w[0].equals("frame")) {
				if (list.isEmpty())
					list.add(new ArrayList<ArrayList<int[]>>());
				list.get(list.size() - 1).add(new ArrayList<int[]>());
			} else if (w[0].equals("img") || w[0].equals("rect")) {
				if (list.isEmpty())
					list.add(new ArrayList<ArrayList<int[]>>());
				ArrayList<ArrayList<int[]>> frames = list.get(list.size() - 1);
				if (frames.isEmpty())
					frames.add(new ArrayList<int[]>());
				// img keeps 3 numbers, rect 5
				int[] s = new int[w[0].equals("img") ? 3 : 5];
				for (int k = 0; k < s.length; k++)
					s[k] = Integer.parseInt(w[k + 1]);
				frames.get(frames.size() - 1).add(s);
			}
		}

		actions = new int[list.size()][][][];
		for (int a = 0; a < actions.length; a++) {
			ArrayList<ArrayList<int[]>> frames = list.get(a);
			actions[a] = new int[frames.size()][][];
			for (int f = 0; f < actions[a].length; f++)
				actions[a][f] = frames.get(f).toArray(new int[0][]);
		}
	}

	/** Number of frames in action a. */
	final int getFrameCount(int a) {
		return actions[a].length;
	}

	/** Draws the img parts of frame f of action a, each top-left at (x + dx, y + dy). */
	final void draw(Canvas2 canvas, int a, int f, int x, int y) {
		int[][] frame = actions[a][f];
		for (int i = 0; i < frame.length; i++) {
			int[] s = frame[i];
			if (s.length == 3 && images[s[0]] != null)
				canvas.drawBitmap(images[s[0]], x + s[1], y + s[2], 4097); // left|top
		}
	}

	/** Rect n of frame f of action a at (x, y): {x + dx, y + dy, w, h}; {x, y, 0, 0} if absent. */
	final int[] getRect(int a, int f, int n, int x, int y) {
		int[][] frame = actions[a][f];
		for (int i = 0; i < frame.length; i++) {
			int[] s = frame[i];
			if (s.length == 5 && s[0] == n)
				return new int[] { x + s[1], y + s[2], s[3], s[4] };
		}
		return new int[] { x, y, 0, 0 };
	}

	/** Drops the images and frames; the bitmaps stay owned by LayoutCache. */
	public final void release() {
		images = null;
		actions = null;
	}
}
