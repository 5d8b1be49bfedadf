package com.ly.game.data;

/**
 * The save array, kept under "GameInfo". Slots: 1 stage, 2 gold, 3 gems, 4-6 tool counts of skill
 * slots 0-2, 7-10 weapon/body/shoes/rocket levels, 11-16 jewelry tiers, 17 20 23 prop levels,
 * 24 best score, 25 best distance, 26 tutorial done, 27 furthest place, 28 unlocked stages - 1,
 * 29 shop tip closed, 30 run guide done.
 */
public final class GameData {

	public static final int[] gameInfo = new int[40];

	public static int[] getInfo() {
		return gameInfo;
	}

	public static int getInfo(int i) {
		return gameInfo[i];
	}

	public static int[] getInfoArray() {
		return gameInfo;
	}

	/**
	 * 1 on a new save; each stage played unlocks the next, up to all 3.
	 */
	public static int getUnlockedCount(int mode) {
		return gameInfo[28] + 1;
	}

	public static void unlockNext(int stage) {
		if (stage < 2 && gameInfo[28] < stage + 1) {
			gameInfo[28] = stage + 1;
		}
	}
}
