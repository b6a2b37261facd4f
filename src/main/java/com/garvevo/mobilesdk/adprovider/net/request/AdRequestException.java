package com.garvevo.mobilesdk.adprovider.net.request;

import com.garvevo.mobilesdk.BaseException;

/**
 * Thrown when an ad request cannot be completed.
 */
public class AdRequestException extends BaseException {
    private static final long serialVersionUID = 1L;

    /**
     * The only constructor, so every request failure carries both a message and a cause.
     */
    public AdRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
