/*
 * Two asset helpers. drawNumber paints an integer from a horizontal strip of equal-width glyphs,
 * drawing each glyph through a clip one cell wide. readLines loads a UTF-8 text asset as an array
 * of lines.
 */
package com.ly.game.data;

import android.graphics.Bitmap;

import com.ly.a11.engine.Canvas2;
import com.ly.a11.engine.ImageLoader;
import com.ly.a11.scene.GameView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public final class AssetUtil {

	public static void drawNumber(final Canvas2 canvas,
			final Bitmap numberImage, boolean isPercent,
			final int number, final int unitHeight, int x, int y,
			final int anchor) {
		String numberStr = String.valueOf(number);
		// unitHeight is used as the number of glyphs in the strip; for example, a 110-pixel strip
		// with 11 glyphs (0-9, then '-' at index 10) gives fontW 10.
		int fontW = numberImage.getWidth() / unitHeight;
		int totalW;
		int length = numberStr.length();
		totalW = fontW * length;
		int fontH = numberImage.getHeight();
		if (isPercent) {
			totalW = fontW;
		}
		// Anchor bits: 16 centres horizontally, 256 right-aligns, 65536 centres vertically and
		// 1048576 bottom-aligns; without them, x,y is the top-left corner. For example, -25 is 3
		// glyphs and 30 wide, so bit 16 moves x left by 15.
		if ((anchor & 16) == 16) {
			x -= totalW >> 1;
		} else if ((anchor & 256) == 256) {
			x -= totalW;
		}
		if ((anchor & 65536) == 65536) {
			y -= fontH >> 1;

		} else if ((anchor & 1048576) == 1048576) {
			y -= fontH;
		}

		// Percent mode draws a single glyph, index number-1, so number 1 shows the first glyph in
		// the strip.
		if (isPercent) {
			canvas.clipRect(x, y, fontW, fontH);
			canvas.drawBitmap(
					numberImage,
					x - (number - 1) * fontW, y,
					4097);
			ImageLoader.resetClip(canvas);
		} else {
			String c;
			int digit;
			for (int i = 0; i < length; i++) {
				c = numberStr.substring(i, i + 1);
				digit = c.equals("-") ? 10 : Integer.valueOf(c).intValue();
				canvas.clipRect(x + i * fontW, y, fontW,
						fontH);
				// The strip is shifted left by digit*fontW so that glyph lands in cell i: for '2'
				// at i=1 with fontW 10, the strip starts at x-10, which puts its pixel 20 at x+10.
				canvas.drawBitmap(
						numberImage,
						(x - digit * fontW) + i
								* fontW,
						y, 4097);
				ImageLoader.resetClip(canvas);
			}
		}
	}

	public static String[] readLines(String filename) {
		InputStream in = null;
		BufferedReader reader = null;
		Vector<String> lines = new Vector<String>();
		String[] results;
		try {
			in = GameView.getAssets().open(filename);
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line = null;
			do {
				line = reader.readLine();
				if (line != null)
					lines.add(line);
			} while (line != null);
			results = new String[lines.size()];
			lines.copyInto(results);
		} catch (IOException e) {
			e.printStackTrace();
			// Callers get null when the asset cannot be opened or read, while an empty file gives
			// an empty array.
			return null;
		}

		// strip the UTF-8 byte order mark from the first line
		if (results.length > 0 && results[0].startsWith("\uFEFF")) {
			results[0] = results[0].substring(1);
		}
		try {
			reader.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return results;

	}

}
