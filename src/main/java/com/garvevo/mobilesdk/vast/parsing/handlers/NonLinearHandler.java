/*
 * Builds NonLinear entries during a VAST parse. Three instances, one per element name, share the
 * parse context. The NonLinear instance creates the object when the element opens, appends it to
 * the open NonLinearAds and marks it open in the context. The StaticResource and
 * NonLinearClickThrough instances read that open NonLinear when their element ends and fill it
 * from the trimmed text.
 */
package com.garvevo.mobilesdk.vast.parsing.handlers;

import com.garvevo.mobilesdk.vast.model.creatives.NonLinear;
import com.garvevo.mobilesdk.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.vast.model.creatives.resources.StaticResource;
import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseContext;

/**
 * Handles "NonLinear", "StaticResource" or "NonLinearClickThrough" (one instance each). A
 * NonLinear is added to the open NonLinearAds; the other two fill the open NonLinear and are
 * ignored elsewhere (e.g. in a companion).
 */
public class NonLinearHandler extends AbstractParsingHandler {
    private VastResponseContext context;

    public NonLinearHandler(VastResponseContext context, String elementName) {
        super(elementName);
        this.context = context;
    }

    @Override
    public void startElement(ElementHandler parent) throws Exception {
        // Inside a Linear, or with no creative open, nothing is built and the context's NonLinear
        // is left unset, so the children's values are dropped.
        if ("NonLinear".equals(getElementName()) && context.getCreative() instanceof NonLinearAds) {
            NonLinear nonLinear = new NonLinear(getAttribute("id"), getIntAttribute("width"),
                    getIntAttribute("height"), getAttribute("minSuggestedDuration"));
            ((NonLinearAds) context.getCreative()).getNonLinears().add(nonLinear);
            // Marking it open lets the later StaticResource and NonLinearClickThrough ends find
            // it.
            context.setNonLinear(nonLinear);
        }
    }

    @Override
    public void endElement(ElementHandler parent, String text) throws Exception {
        NonLinear nonLinear = context.getNonLinear();
        if ("NonLinear".equals(getElementName())) {
            // Cleared on every NonLinear end, even one that built nothing, so resource elements
            // that follow are ignored.
            context.setNonLinear(null);
        } else if (nonLinear != null && "StaticResource".equals(getElementName())) {
            nonLinear.setResource(new StaticResource(getAttribute("creativeType"), text));
        } else if (nonLinear != null) {
            nonLinear.setNonLinearClickThrough(text);
        }
    }
}
