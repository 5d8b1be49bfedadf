/*
 * Draws uniform random ints from one shared java.util.Random instance.
 */
package com.ly.a11.engine;

public final class Random {
	private static final java.util.Random rnd = new java.util.Random();

	/** 0..n-1. */
	public static int nextInt(int n) {
		return rnd.nextInt(n);
	}
}
