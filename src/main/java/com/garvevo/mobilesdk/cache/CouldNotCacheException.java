package com.garvevo.mobilesdk.cache;

import com.garvevo.mobilesdk.BaseException;

/**
 * Thrown when an ad or its resources cannot be cached.
 */
public class CouldNotCacheException extends BaseException {
    private static final long serialVersionUID = 1L;

    public CouldNotCacheException(String message) {
        super(message);
    }

    /**
     * The underlying failure is kept as the cause, so the stack trace reaches it.
     */
    public CouldNotCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
