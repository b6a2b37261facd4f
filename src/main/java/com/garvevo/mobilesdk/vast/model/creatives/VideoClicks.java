/*
 * Groups the three kinds of click URL of a linear creative into separate live lists. Each list is
 * created empty and LinearFieldHandler fills it through the getters.
 */
package com.garvevo.mobilesdk.vast.model.creatives;

import java.util.ArrayList;
import java.util.List;

/**
 * The &lt;VideoClicks&gt; of a linear creative.
 */
public class VideoClicks {
    private final List<VideoClick> clickThroughs = new ArrayList<VideoClick>();
    private final List<VideoClick> clickTrackings = new ArrayList<VideoClick>();
    private final List<VideoClick> customClicks = new ArrayList<VideoClick>();

    public List<VideoClick> getClickThroughs() {
        return clickThroughs;
    }

    public List<VideoClick> getClickTrackings() {
        return clickTrackings;
    }

    public List<VideoClick> getCustomClicks() {
        return customClicks;
    }

    /**
     * A ClickThrough, ClickTracking or CustomClick URL.
     */
    public static class VideoClick {
        /**
         * The id attribute of the click element, or null when the element has none.
         */
        private String id;
        /**
         * The trimmed text of the click element.
         */
        private String uri;

        public VideoClick(String id, String uri) {
            this.id = id;
            this.uri = uri;
        }

        public String getId() {
            return id;
        }

        public String getUri() {
            return uri;
        }
    }
}
