package com.garvevo.mobilesdk.vast.parsing;

import com.garvevo.mobilesdk.BaseException;

/**
 * Thrown when a response is no well-formed VAST document.
 */
public class XMLSAXParserException extends BaseException {
    private static final long serialVersionUID = 1L;

    public XMLSAXParserException(String message) {
        super(message);
    }

    /**
     * Use this form to keep the exception that caused the failure as its cause.
     */
    public XMLSAXParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
