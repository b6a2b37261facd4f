package com.garvevo.mobilesdk.adprovider.net.request.http;

import com.garvevo.mobilesdk.BaseException;

/**
 * Thrown when an HTTP request cannot be sent or read.
 */
public class HttpRequesterException extends BaseException {
    private static final long serialVersionUID = 1L;

    public HttpRequesterException(String message) {
        super(message);
    }

    public HttpRequesterException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message becomes cause.toString(), or null when cause is null.
     */
    public HttpRequesterException(Throwable cause) {
        super(cause);
    }
}
