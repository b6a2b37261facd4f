package com.garvevo.mobilesdk.vast.player.overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown with 1 s ticks on the main looper that can be paused. start() begins it or resumes
 * it after pause(), keeping the part of the tick that had passed; stop() ends it for good.
 */
public abstract class NonLinearOverlayClock {

	private static final long TICK_MILLIS = 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private long millisUntilFinished;

	/** Length of the current tick and the part of it still to run. */
	private long tickLength;

	private long nextTickDelay;

	private long tickPostedAt;

	private boolean running;

	private boolean finished;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// The last tick is shortened so the count ends at zero. For example, 2500 ms runs as
			// ticks of 1000, 1000 and 500.
			millisUntilFinished -= tickLength;
			if (millisUntilFinished <= 0) {
				running = false;
				finished = true;
				onFinish();
			} else {
				tickLength = Math.min(TICK_MILLIS, millisUntilFinished);
				postTick(tickLength);
				onTick(millisUntilFinished);
			}
		}
	};

	public NonLinearOverlayClock(long millisInFuture) {
		millisUntilFinished = millisInFuture;
		// A length of zero or less finishes on the first tick after start().
		tickLength = Math.min(TICK_MILLIS, millisInFuture);
		nextTickDelay = tickLength;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public void start() {
		// After stop() or the end, start() does nothing.
		if (!running && !finished) {
			running = true;
			postTick(nextTickDelay);
		}
	}

	public void pause() {
		if (running) {
			handler.removeCallbacks(tick);
			// Keeps what is left of the current tick. For example, pausing 300 ms into a 1000 ms
			// tick resumes with 700 ms.
			nextTickDelay = Math.max(0, nextTickDelay - (SystemClock.uptimeMillis() - tickPostedAt));
			running = false;
		}
	}

	public void stop() {
		handler.removeCallbacks(tick);
		running = false;
		finished = true;
	}

	private void postTick(long delay) {
		nextTickDelay = delay;
		tickPostedAt = SystemClock.uptimeMillis();
		handler.postDelayed(tick, delay);
	}
}
