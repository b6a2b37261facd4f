/*
 * Fills the Linear creative that is currently open in the shared VastResponseContext from the text
 * and attributes of one child element. The handler's element name picks the target.
 * CreativeHandler sets that creative when the Linear starts, and this handler acts only at the end
 * tag.
 */
package com.garvevo.mobilesdk.vast.parsing.handlers;

import com.garvevo.mobilesdk.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.vast.model.creatives.MediaFile;
import com.garvevo.mobilesdk.vast.model.creatives.VideoClicks;
import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseContext;

/**
 * Handles a text element of a Linear (one instance each): "Duration", "MediaFile",
 * "ClickThrough", "ClickTracking" or "CustomClick". Outside a Linear it is ignored.
 */
public class LinearFieldHandler extends AbstractParsingHandler {
    private VastResponseContext context;

    public LinearFieldHandler(VastResponseContext context, String elementName) {
        super(elementName);
        this.context = context;
    }

    @Override
    public void endElement(ElementHandler parent, String text) throws Exception {
        // Also skips elements inside a NonLinearAds creative or outside any creative, because
        // getCreative() is then not a Linear.
        if (!(context.getCreative() instanceof Linear)) {
            return;
        }
        Linear linear = (Linear) context.getCreative();
        String name = getElementName();
        // Built before the name check but used only by the three click branches, with the id
        // attribute as id and the trimmed text as URI.
        VideoClicks.VideoClick click = new VideoClicks.VideoClick(getAttribute("id"), text);
        if ("Duration".equals(name)) {
            linear.setDuration(text);
        } else if ("MediaFile".equals(name)) {
            // The type attribute goes into mimeType. A missing id, delivery or type attribute
            // gives null.
            linear.getMediaFiles().add(new MediaFile(getAttribute("id"), getAttribute("delivery"),
                    getAttribute("type"), getIntAttribute("bitrate"), getIntAttribute("width"),
                    getIntAttribute("height"), text));
        } else if ("ClickThrough".equals(name)) {
            linear.getVideoClicks().getClickThroughs().add(click);
        } else if ("ClickTracking".equals(name)) {
            linear.getVideoClicks().getClickTrackings().add(click);
        } else if ("CustomClick".equals(name)) {
            linear.getVideoClicks().getCustomClicks().add(click);
        }
    }
}
