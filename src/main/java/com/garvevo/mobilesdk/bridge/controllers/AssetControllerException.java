/*
 * Checked exception that GarvevoHtmlBuilder declares for failures while copying bundled scripts
 * and the HTML stub into the asset directory; it only carries a message, a cause or both.
 */
package com.garvevo.mobilesdk.bridge.controllers;

public class AssetControllerException extends Exception {

	private static final long serialVersionUID = -7560139099326060859L;

	public AssetControllerException() {
		super();
	}

	public AssetControllerException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AssetControllerException(String detailMessage) {
		super(detailMessage);
	}

	public AssetControllerException(Throwable throwable) {
		super(throwable);
	}
}
