/*
 * Copies the text of one child element into the inline or wrapper that is currently open in the
 * shared VastResponseContext. The handler's element name chooses the target field. It acts only at
 * the end tag, when the text is complete, and relies on AdHandler to have opened the inline or
 * wrapper first.
 */
package com.garvevo.mobilesdk.vast.parsing.handlers;

import com.garvevo.mobilesdk.vast.model.BaseAd;
import com.garvevo.mobilesdk.vast.model.Impression;
import com.garvevo.mobilesdk.vast.model.InLine;
import com.garvevo.mobilesdk.vast.model.Wrapper;
import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseContext;

/**
 * Handles a text element of an inline or wrapper (one instance each): "AdSystem", "AdTitle",
 * "Error", "Impression" or "VASTAdTagURI". Outside an inline or wrapper it is ignored.
 */
public class AdFieldHandler extends AbstractParsingHandler {
    private VastResponseContext context;

    public AdFieldHandler(VastResponseContext context, String elementName) {
        super(elementName);
        this.context = context;
    }

    @Override
    public void endElement(ElementHandler parent, String text) throws Exception {
        BaseAd ad = context.getTemporaryInlineOrWrapper();
        // No inline or wrapper is open, for example an Impression outside any Ad, so the text is
        // dropped.
        if (ad == null) {
            return;
        }
        // A name that doesn't fit the open ad's type, such as VASTAdTagURI inside an InLine,
        // matches no branch and is ignored.
        String name = getElementName();
        if ("Error".equals(name)) {
            ad.getErrors().add(text);
        } else if ("Impression".equals(name)) {
            // The id is read here because the unmarshaller still holds this element's attributes
            // during the callback.
            ad.getImpressions().add(new Impression(getAttribute("id"), text));
        } else if ("VASTAdTagURI".equals(name) && ad instanceof Wrapper) {
            ((Wrapper) ad).setVastAdTagURI(text);
        } else if ("AdSystem".equals(name) && ad instanceof InLine) {
            ((InLine) ad).setAdSystem(text);
        } else if ("AdTitle".equals(name) && ad instanceof InLine) {
            ((InLine) ad).setAdTitle(text);
        }
    }
}
