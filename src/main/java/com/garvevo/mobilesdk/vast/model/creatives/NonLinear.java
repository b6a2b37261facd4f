/*
 * Describes one overlay. Its id, size and minimum suggested duration are fixed at construction,
 * while the resource to show and the click-through URL are set later and stay null until then. The
 * resource has the abstract Resource type, so callers check its concrete class, such as
 * StaticResource, before reading it.
 */
package com.garvevo.mobilesdk.vast.model.creatives;

import com.garvevo.mobilesdk.vast.model.creatives.resources.Resource;

/**
 * A &lt;NonLinear&gt; overlay.
 */
public class NonLinear {
    private String id;
    private int width;
    private int height;
    /**
     * Kept as the raw string, not parsed into a time.
     */
    private String minSuggestedDuration;
    private Resource resource;
    private String nonLinearClickThrough;

    public NonLinear(String id, int width, int height, String minSuggestedDuration) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.minSuggestedDuration = minSuggestedDuration;
    }

    public String getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getMinSuggestedDuration() {
        return minSuggestedDuration;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public String getNonLinearClickThrough() {
        return nonLinearClickThrough;
    }

    public void setNonLinearClickThrough(String nonLinearClickThrough) {
        this.nonLinearClickThrough = nonLinearClickThrough;
    }
}
