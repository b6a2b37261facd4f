package com.garvevo.mobilesdk.vast.request;

import com.garvevo.mobilesdk.BaseException;

/**
 * Thrown when a video ad request URL cannot be built from the configuration.
 */
public class InvalidVastURLException extends BaseException {
    /**
     * Fixed serial version; changing it breaks deserializing earlier serialized instances.
     */
    private static final long serialVersionUID = 1L;

    public InvalidVastURLException(String message) {
        super(message);
    }
}
