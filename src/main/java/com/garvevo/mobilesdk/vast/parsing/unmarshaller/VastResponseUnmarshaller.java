/*
 * Turns a VAST XML stream into a VastResponse. unmarshall makes a fresh context and one handler
 * per element name, all sharing that context. SaxHandler then keeps a stack of frames for the open
 * elements. When an element starts, it checks the root, looks up the handler by qualified name and
 * calls its start. Text is collected in the innermost frame; at the element's end the trimmed text
 * goes to the handler. Parser setup and document errors both surface as XMLSAXParserException.
 */
package com.garvevo.mobilesdk.vast.parsing.unmarshaller;

import com.garvevo.mobilesdk.vast.model.VastResponse;
import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.XMLSAXParserException;
import com.garvevo.mobilesdk.vast.parsing.handlers.AdFieldHandler;
import com.garvevo.mobilesdk.vast.parsing.handlers.AdHandler;
import com.garvevo.mobilesdk.vast.parsing.handlers.CreativeHandler;
import com.garvevo.mobilesdk.vast.parsing.handlers.GarvevoExtensionHandler;
import com.garvevo.mobilesdk.vast.parsing.handlers.LinearFieldHandler;
import com.garvevo.mobilesdk.vast.parsing.handlers.NonLinearHandler;
import com.garvevo.mobilesdk.vast.parsing.handlers.TrackingHandler;
import com.garvevo.mobilesdk.vast.parsing.handlers.VastHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a VAST 2 document with the platform's SAX parser. Each element is dispatched by name to
 * its handler; elements without one are skipped, their children still dispatched.
 */
public class VastResponseUnmarshaller {
    private static final String ROOT = "VAST";

    /**
     * Returns the response that VastHandler stored. IOException from the stream passes through as
     * is. Exceptions thrown by handlers arrive wrapped in SAXException and so are reported as an
     * invalid document.
     */
    public VastResponse unmarshall(InputStream inputStream) throws XMLSAXParserException, IOException {
        VastResponseContext context = new VastResponseContext();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(inputStream, new SaxHandler(createHandlers(context)));
        } catch (SAXException e) {
            throw new XMLSAXParserException("Invalid VAST document: " + e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new XMLSAXParserException("No SAX parser: " + e.getMessage(), e);
        }
        return context.getVastResponse();
    }

    /**
     * One shared instance serves every element with its name, which is why SaxHandler resets its
     * attributes before each call.
     */
    private static Map<String, AbstractParsingHandler> createHandlers(VastResponseContext context) {
        AbstractParsingHandler[] handlers = { new VastHandler(context), new AdHandler(context, "Ad"),
                new AdHandler(context, "InLine"), new AdHandler(context, "Wrapper"),
                new AdFieldHandler(context, "AdSystem"), new AdFieldHandler(context, "AdTitle"),
                new AdFieldHandler(context, "Error"), new AdFieldHandler(context, "Impression"),
                new AdFieldHandler(context, "VASTAdTagURI"), new CreativeHandler(context, "Creative"),
                new CreativeHandler(context, "Linear"), new CreativeHandler(context, "NonLinearAds"),
                new LinearFieldHandler(context, "Duration"), new LinearFieldHandler(context, "MediaFile"),
                new LinearFieldHandler(context, "ClickThrough"), new LinearFieldHandler(context, "ClickTracking"),
                new LinearFieldHandler(context, "CustomClick"), new TrackingHandler(context),
                new NonLinearHandler(context, "NonLinear"), new NonLinearHandler(context, "StaticResource"),
                new NonLinearHandler(context, "NonLinearClickThrough"), new GarvevoExtensionHandler(context) };
        Map<String, AbstractParsingHandler> map = new HashMap<String, AbstractParsingHandler>();
        for (AbstractParsingHandler handler : handlers) {
            // Keyed by element name, so a later handler with the same name would replace an
            // earlier one; all names listed here differ.
            map.put(handler.getElementName(), handler);
        }
        return map;
    }

    /**
     * An open element: its handler (or null), the handler of the nearest enclosing element that has
     * one, its attributes and its text so far.
     */
    private static class Frame {
        private final AbstractParsingHandler handler;
        private final AbstractParsingHandler parent;
        private final Attributes attributes;
        private final StringBuilder text = new StringBuilder();

        Frame(AbstractParsingHandler handler, AbstractParsingHandler parent, Attributes attributes) {
            this.handler = handler;
            this.parent = parent;
            this.attributes = attributes;
        }
    }

    private static class SaxHandler extends DefaultHandler {
        private final Map<String, AbstractParsingHandler> handlers;
        private final Deque<Frame> frames = new ArrayDeque<Frame>();

        SaxHandler(Map<String, AbstractParsingHandler> handlers) {
            this.handlers = handlers;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            // peek returns null on an empty deque, which marks the root element.
            Frame top = frames.peek();
            // Only the first element is checked: a top-level foo fails the parse, while an unknown
            // nested element is pushed with a null handler.
            if (top == null && !ROOT.equals(qName)) {
                throw new SAXException("The root element is " + qName + ", not " + ROOT + ".");
            }
            // The parent is the nearest ancestor that has a handler. For Tracking inside
            // TrackingEvents inside Linear, TrackingEvents has no handler, so its frame's parent,
            // the Linear handler, is passed on.
            AbstractParsingHandler parent = top == null ? null : top.handler != null ? top.handler : top.parent;
            // SAX reuses its Attributes object, so the handler gets a copy it can still read at the end.
            Frame frame = new Frame(handlers.get(qName), parent, new AttributesImpl(attributes));
            frames.push(frame);
            if (frame.handler != null) {
                // The attributes are set just before start, because the handler instance is shared
                // by every element with the same name.
                frame.handler.setAttributes(frame.attributes);
                try {
                    frame.handler.startElement(frame.parent);
                } catch (Exception e) {
                    // Wrapped so the checked handler exception can leave a SAX callback;
                    // unmarshall turns it into XMLSAXParserException.
                    throw new SAXException(e);
                }
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (!frames.isEmpty()) {
                // One element's text may arrive in several chunks, hence the append. Text goes
                // only to the innermost frame, so a parent never sees its children's text.
                frames.peek().text.append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // SAX pairs each end with its start, so the popped frame belongs to this element.
            Frame frame = frames.pop();
            if (frame.handler != null) {
                // Restored from this frame because a nested element of the same name would have
                // set the shared handler's attributes to its own.
                frame.handler.setAttributes(frame.attributes);
                try {
                    // Trimming drops the whitespace around URLs and CDATA bodies; an element that
                    // has only children gets an empty string.
                    frame.handler.endElement(frame.parent, frame.text.toString().trim());
                } catch (Exception e) {
                    throw new SAXException(e);
                }
            }
        }
    }
}
