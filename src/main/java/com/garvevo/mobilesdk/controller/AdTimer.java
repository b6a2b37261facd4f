/*
 * The time-up runnable runs on the main thread through the handler. Once the timer has fired or
 * been cancelled, finished stays true, and run and resume no longer restart it.
 */
package com.garvevo.mobilesdk.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * One-shot timer on the main looper. run() starts it without blocking; pause() holds the remaining
 * time and resume() starts it again with that remainder.
 */
public class AdTimer {

    public interface OnTimeUpListener {
        void onTimeUp();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OnTimeUpListener listener;
    /**
     * Milliseconds left until time-up; only pause shrinks it.
     */
    private long remaining;
    private long startedAt;
    private boolean running;
    private boolean finished;

    private final Runnable timeUp = new Runnable() {
        @Override
        public void run() {
            // The flags change under the lock, but the listener runs outside it, so it may call
            // back into the timer.
            synchronized (AdTimer.this) {
                running = false;
                finished = true;
            }
            listener.onTimeUp();
        }
    };

    public AdTimer(long millis, OnTimeUpListener listener) {
        this.remaining = millis;
        this.listener = listener;
    }

    public synchronized void run() {
        // Does nothing while the timer is running or after it has finished.
        if (!running && !finished) {
            running = true;
            startedAt = SystemClock.uptimeMillis();
            handler.postDelayed(timeUp, remaining);
        }
    }

    public synchronized void pause() {
        if (running) {
            handler.removeCallbacks(timeUp);
            // Subtracts the elapsed uptime and stops at 0, e.g. 5000 left and paused after 1800
            // gives 3200.
            remaining = Math.max(0, remaining - (SystemClock.uptimeMillis() - startedAt));
            running = false;
        }
    }

    public void resume() {
        run();
    }

    /**
     * Ends the timer for good, whether or not it is running.
     */
    public synchronized void cancel() {
        handler.removeCallbacks(timeUp);
        running = false;
        finished = true;
    }
}
