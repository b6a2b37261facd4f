/*
 * Carries the underlying failure as its cause, so the DAO methods throw one type whatever the
 * storage error was.
 */
package com.garvevo.mobilesdk.persistence;

import com.garvevo.mobilesdk.BaseException;

/**
 * Thrown when a persistence operation fails.
 */
public class DAOException extends BaseException {
    private static final long serialVersionUID = 1L;

    public DAOException(String message, Throwable cause) {
        super(message, cause);
    }
}
