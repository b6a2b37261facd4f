/*
 * Mutable holder for an ad's expand settings, filled through setters and read back with defaults.
 * Colour and opacity are boxed so that "unset" stays distinct from a set value.
 * isBackgorundColorSet and isBackgroundOpacitySet report which is the case, while the getters fall
 * back to 0 and 1, so an unset opacity reads as fully opaque.
 */
package com.garvevo.mobilesdk.model.internal;

/**
 * The expandProperties an ORMMA/MRAID ad sets. A width or height of -1 or 0 means "fill".
 * The background colour is RGB, its opacity 0..1.
 */
public class ExpandProperties {
    /**
     * Both start at -1, so a size that is never set means fill.
     */
    private int width = -1;
    private int height = -1;
    private boolean useCustomClose;
    private boolean useBackground;
    private Integer backgroundColor;
    private Double backgroundOpacity;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean useCustomClose() {
        return useCustomClose;
    }

    public void setUseCustomClose(boolean useCustomClose) {
        this.useCustomClose = useCustomClose;
    }

    public boolean useBackground() {
        return useBackground;
    }

    public void setUseBackground(boolean useBackground) {
        this.useBackground = useBackground;
    }

    public boolean isBackgorundColorSet() {
        return backgroundColor != null;
    }

    public boolean isBackgroundOpacitySet() {
        return backgroundOpacity != null;
    }

    public int getBackgroundColor() {
        return backgroundColor == null ? 0 : backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public double getBackgroundOpacity() {
        return backgroundOpacity == null ? 1 : backgroundOpacity;
    }

    /**
     * No range check: a value outside 0..1 is stored as given.
     */
    public void setBackgroundOpacity(double backgroundOpacity) {
        this.backgroundOpacity = backgroundOpacity;
    }
}
