package com.garvevo.mobilesdk.vast.player.overlay;

import com.garvevo.mobilesdk.vast.model.creatives.TrackingEventType;

/**
 * Events of a {@link NonLinearOverlay}, delivered on the UI thread.
 */
public interface NonLinearOverlayCallback {

	void onClose(NonLinearOverlay overlay);

	void onExternalBrowserLaunched(NonLinearOverlay overlay);

	/**
	 * Sent when the image cannot be loaded, unless the overlay was stopped first.
	 */
	void onFailed(NonLinearOverlay overlay);

	void onTrackingEvent(TrackingEventType trackingEventType, NonLinearOverlay overlay);
}
