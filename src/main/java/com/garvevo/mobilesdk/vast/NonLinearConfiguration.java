package com.garvevo.mobilesdk.vast;

import java.io.Serializable;

/**
 * One overlay (non-linear) ad of a video: when it starts, how long it shows and when it may be
 * closed (all in seconds). secondsUntilDismissible -10 is the default (half the duration), -1
 * means never, 0 at once.
 */
public class NonLinearConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    private int startTime;
    private int duration;
    private int secondsUntilDismissible = -10;

    public NonLinearConfiguration(int startTime, int duration) {
        this.startTime = startTime;
        this.duration = duration;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getDuration() {
        return duration;
    }

    public int getSecondsUntilDismissible() {
        return secondsUntilDismissible;
    }

    /**
     * This changes hashCode, so don't call it while the object is a key in a hash set or map.
     */
    public void setSecondsUntilDismissible(int secondsUntilDismissible) {
        this.secondsUntilDismissible = secondsUntilDismissible;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal configurations hash alike. For example,
        // start 5, duration 10 and the default -10 give ((31+5)*31+10)*31-10 = 34896.
        return ((31 + startTime) * 31 + duration) * 31 + secondsUntilDismissible;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass rather than instanceof, so a subclass instance never equals a base instance.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        NonLinearConfiguration other = (NonLinearConfiguration) obj;
        return startTime == other.startTime && duration == other.duration
                && secondsUntilDismissible == other.secondsUntilDismissible;
    }
}
