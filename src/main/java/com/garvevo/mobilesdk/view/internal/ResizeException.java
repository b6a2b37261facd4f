package com.garvevo.mobilesdk.view.internal;

import com.garvevo.mobilesdk.BaseException;

/**
 * Raised when an ad view can not be expanded or resized.
 */
public class ResizeException extends BaseException {

	/**
	 * Fixed serial version; changing it breaks deserializing earlier serialized instances.
	 */
	private static final long serialVersionUID = 6406932052925218461L;

	public ResizeException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Keeps the underlying cause so a failed expand or resize can be traced.
	 */
	public ResizeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
