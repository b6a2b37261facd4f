package com.garvevo.mobilesdk.vast.parsing.handlers;

import com.garvevo.mobilesdk.vast.model.creatives.Creative;
import com.garvevo.mobilesdk.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseContext;

/**
 * Handles "Creative", "Linear" or "NonLinearAds" (one instance each). A Linear or NonLinearAds
 * becomes a creative of the inline or wrapper, with the id, sequence and AdID of its Creative
 * parent; a Creative holding neither (e.g. CompanionAds) adds nothing.
 */
public class CreativeHandler extends AbstractParsingHandler {
    private VastResponseContext context;

    public CreativeHandler(VastResponseContext context, String elementName) {
        super(elementName);
        this.context = context;
    }

    @Override
    public void startElement(ElementHandler parent) throws Exception {
        if ("Creative".equals(getElementName())) {
            // Creative itself only holds attributes; its Linear or NonLinearAds child reads them
            // through parent.
            return;
        }
        // This requires parent to be the Creative handler, still holding the Creative element's
        // attributes.
        String id = parent.getAttribute("id");
        String sequence = parent.getAttribute("sequence");
        String adId = parent.getAttribute("AdID");
        // Any name other than Linear yields a NonLinearAds.
        Creative creative = "Linear".equals(getElementName()) ? new Linear(id, sequence, adId)
                : new NonLinearAds(id, sequence, adId);
        context.getTemporaryInlineOrWrapper().getCreatives().add(creative);
        context.setCreative(creative);
    }

    @Override
    public void endElement(ElementHandler parent, String text) throws Exception {
        // This also runs at the end of Creative. Afterwards LinearFieldHandler ignores fields
        // until the next Linear starts.
        context.setCreative(null);
    }
}
