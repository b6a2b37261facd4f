package com.garvevo.mobilesdk.vast.request;

import com.garvevo.mobilesdk.BaseException;

/**
 * Thrown when a VAST document cannot be fetched, parsed or unwrapped into an inline ad.
 */
public class VastRequestException extends BaseException {
    private static final long serialVersionUID = 1L;

    public VastRequestException(String message) {
        super(message);
    }

    /**
     * Wraps the underlying fetch or parse failure, so callers deal with one exception type.
     */
    public VastRequestException(Throwable cause) {
        super(cause);
    }
}
