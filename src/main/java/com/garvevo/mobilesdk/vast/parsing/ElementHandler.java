package com.garvevo.mobilesdk.vast.parsing;

/**
 * Handles one kind of XML element of a VAST document. The parent passed to the callbacks is the
 * handler of the nearest enclosing element that has one, or null.
 */
public interface ElementHandler {

    /**
     * The one element name this handler serves; shared handler classes branch on it to tell their
     * elements apart.
     */
    String getElementName();

    /**
     * The value of an attribute of the element being handled, or null.
     */
    String getAttribute(String name);

    void startElement(ElementHandler parent) throws Exception;

    /**
     * @param text the element's own character data, trimmed
     */
    void endElement(ElementHandler parent, String text) throws Exception;
}
