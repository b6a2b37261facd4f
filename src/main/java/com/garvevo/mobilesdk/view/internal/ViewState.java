package com.garvevo.mobilesdk.view.internal;

/**
 * States of an ad view; the page receives the lower-case names.
 */
public enum ViewState {
	/**
	 * Renaming a constant changes the string the page receives.
	 */
	LOADING, DEFAULT, EXPANDED, HIDDEN, RESIZED
}
