package com.ly.a11.engine;

public final class HitTest {
	/** True when (px, py) lies in the rect (x, y, w, h), right and bottom edges excluded. */
	public static boolean contains(int px, int py, int x, int y, int w, int h) {
		return px >= x && px < x + w && py >= y && py < y + h;
	}
}
