package com.garvevo.mobilesdk.view;

/**
 * Interface to be used to intercept the events of an garvevo ad view container.
 *
 */
public interface GarvevoViewCallback {

	/**
	 * Called when the view is loaded with an SDK ad.
	 */
	void onAdSuccess();
	
	/**
	 * Called when the ad is served through custom mediation.
	 */
	void onCustomMediation();
	
	/**
	 * Called when the ad returns a default tag.
	 */
	void onAdDefault();
	
	/**
	 * Called when an error occurred.
	 */
	void onAdFailure();
}
