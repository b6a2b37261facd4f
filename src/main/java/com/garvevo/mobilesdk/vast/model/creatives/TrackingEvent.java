package com.garvevo.mobilesdk.vast.model.creatives;

/**
 * A &lt;Tracking event="..."&gt; URL, called when the event happens.
 */
public class TrackingEvent {
    /**
     * Several instances may share one event type, for example two start URLs.
     */
    private TrackingEventType event;
    private String uri;

    public TrackingEvent(TrackingEventType event, String uri) {
        this.event = event;
        this.uri = uri;
    }

    public TrackingEventType getEvent() {
        return event;
    }

    public String getUri() {
        return uri;
    }
}
