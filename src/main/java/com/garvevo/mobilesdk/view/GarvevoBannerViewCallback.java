package com.garvevo.mobilesdk.view;

import android.view.ViewGroup;

/**
 * Events of a {@link GarvevoBannerView}, on the UI thread.
 */
public interface GarvevoBannerViewCallback extends GarvevoViewCallback {

	/**
	 * Called when a click on the ad leaves the app (browser, dialer, store ...).
	 */
	void onAdLeave();

	/**
	 * Called when the ad changed the size of the banner.
	 */
	void onAdResize(ViewGroup.LayoutParams layoutParams);

	/**
	 * Called when an expanded ad or its video is closed.
	 */
	void onAdResume();

	/**
	 * Called when the ad expands or plays a video over the app.
	 */
	void onAdSuspend();
}
