/*
 * Checked root of the SDK's exceptions; its constructors pass message and cause unchanged to
 * Exception, so subclasses expose only the forms they need.
 */
package com.garvevo.mobilesdk;

/**
 * Checked base of the SDK's own exceptions.
 */
public class BaseException extends Exception {
    private static final long serialVersionUID = 1L;

    public BaseException() {
        super();
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public BaseException(String message) {
        super(message);
    }

    public BaseException(Throwable cause) {
        super(cause);
    }
}
