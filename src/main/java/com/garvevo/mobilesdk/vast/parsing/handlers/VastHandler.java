/*
 * Creates the response when the VAST root opens, taking its version attribute, so that handlers of
 * the nested elements have a response to fill. The element's end does nothing.
 */
package com.garvevo.mobilesdk.vast.parsing.handlers;

import com.garvevo.mobilesdk.vast.model.VastResponse;
import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseContext;

/**
 * Handles the "VAST" root: starts the response.
 */
public class VastHandler extends AbstractParsingHandler {
    private VastResponseContext context;

    public VastHandler(VastResponseContext context) {
        super("VAST");
        this.context = context;
    }

    @Override
    public void startElement(ElementHandler parent) throws Exception {
        context.setVastResponse(new VastResponse(getAttribute("version")));
    }

    @Override
    public void endElement(ElementHandler parent, String text) throws Exception {}
}
