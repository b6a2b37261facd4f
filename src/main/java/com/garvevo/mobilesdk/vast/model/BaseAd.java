/*
 * Holds the parts that inline and wrapper ads share: error URLs, impressions, creatives and one
 * optional extension. The three lists are created empty and returned live, so parsers fill them by
 * calling add on the returned list.
 */
package com.garvevo.mobilesdk.vast.model;

import com.garvevo.mobilesdk.vast.model.creatives.Creative;

import java.util.ArrayList;
import java.util.List;

/**
 * What an inline ad and a wrapper have in common.
 */
public abstract class BaseAd {
    /**
     * AdFieldHandler fills this with the text of each Error element, in document order.
     */
    private final List<String> errors = new ArrayList<String>();
    private final List<Impression> impressions = new ArrayList<Impression>();
    private final List<Creative> creatives = new ArrayList<Creative>();
    /**
     * Stays null until it is set.
     */
    private GarvevoExtension garvevoExtension;

    public List<String> getErrors() {
        return errors;
    }

    public List<Impression> getImpressions() {
        return impressions;
    }

    public List<Creative> getCreatives() {
        return creatives;
    }

    public GarvevoExtension getGarvevoExtension() {
        return garvevoExtension;
    }

    public void setGarvevoExtension(GarvevoExtension garvevoExtension) {
        this.garvevoExtension = garvevoExtension;
    }
}
