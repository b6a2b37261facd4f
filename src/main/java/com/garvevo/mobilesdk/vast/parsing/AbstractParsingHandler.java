package com.garvevo.mobilesdk.vast.parsing;

import org.xml.sax.Attributes;

/**
 * Base of the element handlers. The unmarshaller sets the attributes of the element before each
 * callback.
 */
public abstract class AbstractParsingHandler implements ElementHandler {
    private final String elementName;
    /**
     * Overwritten before every callback, so read it only inside the callback; a value kept from an
     * earlier one may belong to another element.
     */
    protected Attributes attributes;

    public AbstractParsingHandler(String elementName) {
        this.elementName = elementName;
    }

    @Override
    public String getElementName() {
        return elementName;
    }

    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }

    @Override
    public String getAttribute(String name) {
        return attributes == null ? null : attributes.getValue(name);
    }

    /**
     * A whole-number attribute; 0 when it is absent or no number.
     */
    protected int getIntAttribute(String name) {
        try {
            // Surrounding blanks are allowed, so " 480 " gives 480. "480.5", "" and values beyond
            // the int range give 0.
            return Integer.parseInt(getAttribute(name).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Does nothing; handlers that act on the start tag override it.
     */
    @Override
    public void startElement(ElementHandler parent) throws Exception {}

    @Override
    public abstract void endElement(ElementHandler parent, String text) throws Exception;
}
