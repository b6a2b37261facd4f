/*
 * Checked failure raised when no ad can be supplied; as a BaseException it is caught together with
 * the SDK's other errors, and each constructor forwards unchanged.
 */
package com.garvevo.mobilesdk.adprovider;

import com.garvevo.mobilesdk.BaseException;

/**
 * Thrown when no ad can be provided.
 */
public class AdProviderException extends BaseException {
    private static final long serialVersionUID = 1L;

    public AdProviderException(String message) {
        super(message);
    }

    public AdProviderException(String message, Throwable cause) {
        super(message, cause);
    }

    public AdProviderException(Throwable cause) {
        super(cause);
    }
}
