/*
 * Turns each Tracking element into a TrackingEvent on the open creative. This is done at the
 * element's end, when its trimmed URL text is known. The event attribute is matched by exact
 * constant name through Enum.valueOf, so case must agree.
 */
package com.garvevo.mobilesdk.vast.parsing.handlers;

import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.vast.model.creatives.TrackingEvent;
import com.garvevo.mobilesdk.vast.model.creatives.TrackingEventType;
import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseContext;

/**
 * Handles "Tracking": adds the URL to the open Linear or NonLinearAds. Events with a name that
 * is not a TrackingEventType are skipped.
 */
public class TrackingHandler extends AbstractParsingHandler {
    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(TrackingHandler.class);
    private VastResponseContext context;

    public TrackingHandler(VastResponseContext context) {
        super("Tracking");
        this.context = context;
    }

    @Override
    public void endElement(ElementHandler parent, String text) throws Exception {
        TrackingEvent trackingEvent;
        try {
            // The event is built before the creative is checked, so a bad name is logged even
            // where no creative would take it.
            trackingEvent = new TrackingEvent(TrackingEventType.valueOf(getAttribute("event")), text);
        } catch (IllegalArgumentException | NullPointerException e) {
            LOGGER.w("Skipping the unknown tracking event: " + getAttribute("event"));
            return;
        }
        // With neither a Linear nor a NonLinearAds open, the event is built and then discarded.
        if (context.getCreative() instanceof Linear) {
            ((Linear) context.getCreative()).getTrackingEvents().add(trackingEvent);
        } else if (context.getCreative() instanceof NonLinearAds) {
            ((NonLinearAds) context.getCreative()).getTrackingEvents().add(trackingEvent);
        }
    }
}
