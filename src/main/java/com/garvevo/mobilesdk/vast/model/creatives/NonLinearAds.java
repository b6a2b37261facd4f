package com.garvevo.mobilesdk.vast.model.creatives;

import com.garvevo.mobilesdk.vast.NonLinearConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A &lt;NonLinearAds&gt; creative: overlays shown over the content, with their shared tracking.
 */
public class NonLinearAds extends Creative {
    private final List<NonLinear> nonLinears = new ArrayList<NonLinear>();
    /**
     * These events belong to all overlays in nonLinears together; a NonLinear has no tracking of
     * its own.
     */
    private final List<TrackingEvent> trackingEvents = new ArrayList<TrackingEvent>();
    /**
     * Not part of the VAST markup, so it stays null until setNonLinearConfig is called.
     */
    private NonLinearConfiguration nonLinearConfig;

    public NonLinearAds(String id, String sequence, String adId) {
        super(id, sequence, adId);
    }

    public List<NonLinear> getNonLinears() {
        return nonLinears;
    }

    public List<TrackingEvent> getTrackingEvents() {
        return trackingEvents;
    }

    /**
     * The configuration this overlay was requested for (when and how long it shows).
     */
    public NonLinearConfiguration getNonLinearConfig() {
        return nonLinearConfig;
    }

    public void setNonLinearConfig(NonLinearConfiguration nonLinearConfig) {
        this.nonLinearConfig = nonLinearConfig;
    }
}
