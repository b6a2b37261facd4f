/*
 * Describes one linear creative: its duration string, media files, tracking events and click URLs.
 * The lists and the VideoClicks holder are final and created empty, so callers fill them through
 * the getters, not through setters.
 */
package com.garvevo.mobilesdk.vast.model.creatives;

import java.util.ArrayList;
import java.util.List;

/**
 * A &lt;Linear&gt; creative: a video played instead of the content.
 */
public class Linear extends Creative {
    /**
     * Stays null when the Linear has no Duration element.
     */
    private String duration;
    private final List<MediaFile> mediaFiles = new ArrayList<MediaFile>();
    private final List<TrackingEvent> trackingEvents = new ArrayList<TrackingEvent>();
    private final VideoClicks videoClicks = new VideoClicks();

    public Linear(String id, String sequence, String adId) {
        super(id, sequence, adId);
    }

    /**
     * As sent, "HH:MM:SS".
     */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    public List<TrackingEvent> getTrackingEvents() {
        return trackingEvents;
    }

    public VideoClicks getVideoClicks() {
        return videoClicks;
    }
}
