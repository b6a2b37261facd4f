package com.garvevo.mobilesdk.crypto;

import com.garvevo.mobilesdk.BaseException;

/**
 * Thrown when data cannot be encrypted or decrypted.
 */
public class CryptoException extends BaseException {
    private static final long serialVersionUID = 1L;

    /**
     * For failures that have no underlying exception, such as input too short to hold an IV.
     */
    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
