package com.garvevo.mobilesdk.configuration.internal;

import java.io.Serializable;

/**
 * Keeps a refresh interval (seconds) within the limits the SDK allows. null stays null (the
 * controller then uses its default) and 0 stays 0 (no refresh); any other value is clamped to
 * MIN_REFRESH_INTERVAL..MAX_REFRESH_INTERVAL.
 */
public class RefreshIntervalValidator implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int MIN_REFRESH_INTERVAL = 10;
    public static final int MAX_REFRESH_INTERVAL = 3600;

    public RefreshIntervalValidator() {
    }

    public Integer getRefreshIntervalFor(Integer refreshInterval) {
        // Comparing with 0 unboxes, so values are compared, not references. 0 is handled before
        // the minimum so it is not raised: 5 gives 10, 7200 gives 3600, 0 stays 0, and a negative
        // value gives 10.
        if (refreshInterval == null || refreshInterval == 0) {
            return refreshInterval;
        }
        if (refreshInterval < MIN_REFRESH_INTERVAL) {
            return MIN_REFRESH_INTERVAL;
        }
        if (refreshInterval > MAX_REFRESH_INTERVAL) {
            return MAX_REFRESH_INTERVAL;
        }
        return refreshInterval;
    }

    /**
     * Stateless: all validators are equal.
     */
    @Override
    public int hashCode() {
        // A constant hash, consistent with equals accepting any instance of this class.
        return RefreshIntervalValidator.class.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && getClass() == obj.getClass();
    }

    @Override
    public String toString() {
        return "RefreshIntervalValidator [min=" + MIN_REFRESH_INTERVAL + ", max=" + MAX_REFRESH_INTERVAL + "]";
    }
}
