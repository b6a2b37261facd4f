/*
 * Tracks which Ad and which inline or wrapper are open. It sets them in the shared
 * VastResponseContext at the start tag and clears them at the end tag, so the field and creative
 * handlers that run in between know where to store their data.
 */
package com.garvevo.mobilesdk.vast.parsing.handlers;

import com.garvevo.mobilesdk.vast.model.Ad;
import com.garvevo.mobilesdk.vast.model.BaseAd;
import com.garvevo.mobilesdk.vast.model.InLine;
import com.garvevo.mobilesdk.vast.model.Wrapper;
import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseContext;

/**
 * Handles "Ad", "InLine" or "Wrapper" (one instance each): adds the ad to the response and opens
 * its inline or wrapper in the context.
 */
public class AdHandler extends AbstractParsingHandler {
    private VastResponseContext context;

    public AdHandler(VastResponseContext context, String elementName) {
        super(elementName);
        this.context = context;
    }

    @Override
    public void startElement(ElementHandler parent) throws Exception {
        // At an Ad start tag the model object is created and appended to the response at once, so
        // the ads keep document order.
        if ("Ad".equals(getElementName())) {
            Ad ad = new Ad(getAttribute("id"), getAttribute("sequence"));
            context.getVastResponse().getAds().add(ad);
            context.setAd(ad);
        } else {
            // Any element name other than Ad and InLine, here Wrapper, yields a Wrapper.
            BaseAd inLineOrWrapper = "InLine".equals(getElementName()) ? new InLine() : new Wrapper();
            context.getAd().setInLineOrWrapper(inLineOrWrapper);
            context.setTemporaryInlineOrWrapper(inLineOrWrapper);
        }
    }

    @Override
    public void endElement(ElementHandler parent, String text) throws Exception {
        if ("Ad".equals(getElementName())) {
            // Clearing the open Ad means a later InLine or Wrapper start can't attach to this Ad
            // by mistake.
            context.setAd(null);
        } else {
            context.setTemporaryInlineOrWrapper(null);
        }
    }
}
