/*
 * Callbacks through which a VideoPlayer reports impression, progress, fullscreen, elapsed-time,
 * error, overlay and playback events. AdPlayer and ContentPlayer each install an implementation
 * and relay selected events to their own listeners.
 */
package com.garvevo.mobilesdk.vast.player;

import com.garvevo.mobilesdk.vast.model.Ad;
import com.garvevo.mobilesdk.vast.model.creatives.TrackingEventType;

public interface VideoPlayerListener {
    public void onImpression();
    public void onProgressChanged(VideoProgress videoProgress);
    public void onFullscreenStateChanged(boolean isFullscreen);
    public void onElapsedTimeChanged(final int videoCurrentPosition);
    public void onError(Exception exception);
    public void onOverlayClicked(Ad ad);
    public void onOverlayTrackingEvent(TrackingEventType trackingEventType, Ad ad);
    public void onOverlayFailed(Ad ad);
    public void onPlaybackChanged(boolean isPlaying, boolean isFullscreen);
}
