/*
 * Turns fling gestures on a view into swipeLeft or swipeRight calls: register an instance as the
 * view's touch listener, onTouch feeds each event to the GestureDetector, and the detector reports
 * flings back to onFling on the same object.
 */
package com.selvivex.lib;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class Version2SwipeListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

	final GestureDetector detector;
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 1;

	public Version2SwipeListener() {
		detector = new GestureDetector(this);
	}

	public abstract void swipeRight();

	public abstract void swipeLeft();

	private boolean isHorizontal(float x, float y, float x2, float y2) {
		float deltaX = Math.abs(x - x2);
		float deltaY = Math.abs(y - y2);

		// Ties count as horizontal, so a perfect diagonal still qualifies.
		return !(deltaY > deltaX);

	}

	private boolean isLeft(MotionEvent e1, MotionEvent e2) {
		return firstBiggerAndOverBarrier(e1.getX(), e2.getX());
	}

	private boolean firstBiggerAndOverBarrier(float x1, float x2) {
		return x1 - x2 > SWIPE_MIN_DISTANCE;
	}

	private boolean isRight(MotionEvent e1, MotionEvent e2) {
		return firstBiggerAndOverBarrier(e2.getX(), e1.getX());

	}

	private static final String	TAG	= Version2SwipeListener.class.getName();

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.v(TAG, "onFling called");
		Log.v(TAG, "From " + e1.getX() + "/" + e1.getY() + " To " + e2.getX() + "/" + e2.getY());
		boolean res = false;
		// Example: from (300,200) to (150,240) moves 150 across and 40 down, so it is horizontal,
		// and 300 - 150 = 150 exceeds SWIPE_MIN_DISTANCE of 100, giving swipeLeft and true;
		// horizontal moves of 100 or less return false.
		if (isHorizontal(e1.getX(), e1.getY(), e2.getX(), e2.getY())) {
			if (isLeft(e1, e2)) {
				swipeLeft();
				res = true;
			} else if (isRight(e1, e2)) {
				swipeRight();
				res = true;
			}
		}
		return res;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.v(TAG, "From " + event.getX() + "/" + event.getY());
		return detector.onTouchEvent(event);
	}
}
