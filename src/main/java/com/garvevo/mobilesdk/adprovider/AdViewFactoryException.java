package com.garvevo.mobilesdk.adprovider;

import com.garvevo.mobilesdk.BaseException;

/**
 * Thrown when no view can be built for an ad.
 */
public class AdViewFactoryException extends BaseException {
    private static final long serialVersionUID = 1L;

    public AdViewFactoryException(String message) {
        super(message);
    }

    /**
     * The message becomes cause.toString(), or null for a null cause.
     */
    public AdViewFactoryException(Throwable cause) {
        super(cause);
    }
}
