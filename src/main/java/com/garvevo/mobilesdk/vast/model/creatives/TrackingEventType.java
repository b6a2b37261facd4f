package com.garvevo.mobilesdk.vast.model.creatives;

/**
 * The VAST 2 tracking event names, spelled as in the document, plus the ad server's skip_ad.
 */
public enum TrackingEventType {
    /**
     * Names keep the document's spelling, including the lower case and the underscore in skip_ad.
     */
    creativeView, start, midpoint, firstQuartile, thirdQuartile, complete, mute, unmute, pause, rewind, resume,
    fullscreen, expand, collapse, acceptInvitation, close, skip_ad
}
