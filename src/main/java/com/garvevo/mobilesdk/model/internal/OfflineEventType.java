package com.garvevo.mobilesdk.model.internal;

/**
 * Kinds of tracking events kept while offline. The event name is looked for as a substring of the
 * tracking URL; the database stores name().
 */
public enum OfflineEventType {
    /**
     * Renaming a constant breaks rows already stored by name(). The "event=" prefix keeps a bare
     * word from matching.
     */
    VIEW("event=view"), CLICK("event=click"), LINK("event=link"), PERF("event=perf");

    private final String eventName;

    OfflineEventType(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
