package com.garvevo.mobilesdk.cache;

/**
 * Unchecked: the cache service is built and sized without a try by its callers.
 */
public class CacheServiceException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public CacheServiceException(Throwable cause) {
        // The message is taken from cause.toString(), or is null when cause is null.
        super(cause);
    }
}
