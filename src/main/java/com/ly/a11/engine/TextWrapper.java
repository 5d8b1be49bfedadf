package com.ly.a11.engine;

import android.graphics.Paint;

import java.util.ArrayList;

public final class TextWrapper {
	/**
	 * Splits text into lines no wider than width, breaking at spaces. A word wider than width is
	 * broken between characters.
	 */
	public static String[] wrap(Paint paint, String text, int width) {
		ArrayList<String> lines = new ArrayList<String>();
		String line = "";
		String[] words = text.split(" ");
		for (int i = 0; i < words.length; i++) {
			String word = words[i];
			if (word.length() == 0) {
				continue;
			}
			String joined = line.length() == 0 ? word : line + " " + word;
			if (paint.measureText(joined) <= width) {
				line = joined;
				continue;
			}
			if (line.length() > 0) {
				lines.add(line);
			}
			line = "";
			// The word starts a new line, cut by characters where it does not fit.
			for (int j = 0; j < word.length(); j++) {
				String next = line + word.charAt(j);
				if (line.length() > 0 && paint.measureText(next) > width) {
					lines.add(line);
					next = String.valueOf(word.charAt(j));
				}
				line = next;
			}
		}
		if (line.length() > 0) {
			lines.add(line);
		}
		return lines.toArray(new String[lines.size()]);
	}
}
