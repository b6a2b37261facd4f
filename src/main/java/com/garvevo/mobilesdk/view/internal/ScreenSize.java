package com.garvevo.mobilesdk.view.internal;

/**
 * A screen size in pixels, compared independently of orientation: by the longer side, then by the
 * shorter side.
 */
public class ScreenSize implements Comparable<ScreenSize> {

	private final int longSide;
	private final int shortSide;

	/**
	 * Either order gives the same size: (1280, 720) and (720, 1280) compare equal.
	 */
	public ScreenSize(int height, int width) {
		this.longSide = Math.max(height, width);
		this.shortSide = Math.min(height, width);
	}

	@Override
	public int compareTo(ScreenSize other) {
		// Uses explicit comparisons rather than subtraction, so large or negative sides cannot
		// overflow the result.
		if (longSide != other.longSide) {
			return longSide < other.longSide ? -1 : 1;
		}
		if (shortSide != other.shortSide) {
			return shortSide < other.shortSide ? -1 : 1;
		}
		return 0;
	}
}
