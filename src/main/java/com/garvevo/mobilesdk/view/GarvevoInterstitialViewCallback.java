package com.garvevo.mobilesdk.view;

/**
 * Events of a {@link GarvevoInterstitialView}, on the UI thread.
 */
public interface GarvevoInterstitialViewCallback extends GarvevoViewCallback {

	/**
	 * Called when the interstitial has been closed.
	 */
	void onAdDismiss();

	/**
	 * Called when a click on the ad leaves the app (browser, dialer, store ...).
	 */
	void onAdLeave();
}
