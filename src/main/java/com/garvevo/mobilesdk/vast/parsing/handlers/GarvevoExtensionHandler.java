/*
 * Fills in the GarvevoExtension of the inline or wrapper being parsed, using "Extension" elements.
 * All work happens when an element closes, because its text is known only then. The "type"
 * attribute picks which timing field receives the raw text. The extension object is created the
 * first time one is needed and is then shared by later elements of the same ad.
 */
package com.garvevo.mobilesdk.vast.parsing.handlers;

import com.garvevo.mobilesdk.vast.model.GarvevoExtension;
import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseContext;

/**
 * Handles an "Extension" element, routing its text by the "type" attribute into the
 * GarvevoExtension of the inline or wrapper being parsed.
 */
public class GarvevoExtensionHandler extends AbstractParsingHandler {

    private static final String MID_ROLL_START_TIME = "midRollStartTime";
    /**
     * Type values are matched exactly and case-sensitively, so "linearSkipTime" with a lower-case
     * l is ignored.
     */
    private static final String LINEAR_SKIP_TIME = "LinearSkipTime";
    private VastResponseContext context;

    public GarvevoExtensionHandler(VastResponseContext context) {
        super("Extension");
        this.context = context;
    }

    @Override
    public void endElement(ElementHandler parent, String text) throws Exception {

        // An element with no attributes, or with any other type, leaves the model untouched.
        if (attributes != null) {
            String type = attributes.getValue("type");
            if (MID_ROLL_START_TIME.equals(type)) {
                GarvevoExtension extension = context.getTemporaryInlineOrWrapper()
                        .getGarvevoExtension();
                if (extension == null) {
                    extension = new GarvevoExtension();
                    context.getTemporaryInlineOrWrapper().setGarvevoExtension(extension);
                }
                // The text is stored unparsed; GarvevoExtension converts it when a getter is first
                // called.
                extension.setMidRollStartTime(text);
            }
            if (LINEAR_SKIP_TIME.equals(type)) {
                GarvevoExtension extension = context.getTemporaryInlineOrWrapper()
                        .getGarvevoExtension();
                if (extension == null) {
                    extension = new GarvevoExtension();
                    context.getTemporaryInlineOrWrapper().setGarvevoExtension(extension);
                }
                extension.setLinearSkipTime(text);
            }
        }
    }

    @Override
    public void startElement(ElementHandler parent) throws Exception {}

}
