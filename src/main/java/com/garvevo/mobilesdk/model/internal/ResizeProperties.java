/*
 * Holds the size, offsets, close-button placement and offscreen flag of a resize request, with
 * string constants naming each field. Unset values carry sentinels: width and height start at -1,
 * which matches FULL_SCREEN_SIZE, and both offsets start at USE_PARENT_OFFSET.
 */
package com.garvevo.mobilesdk.model.internal;

import java.util.Locale;

public class ResizeProperties {
    public static final int FULL_SCREEN_SIZE = -1;
    /**
     * Sentinel for an offset that was not given, so 0 and small negative offsets remain ordinary
     * values.
     */
    public static final int USE_PARENT_OFFSET = -99999;
    public static final String FIELD_WIDTH = "width";
    public static final String FIELD_HEIGHT = "height";
    public static final String FIELD_CUSTOM_CLOSE_POSITION = "customClosePosition";

    public static final String FIELD_OFFSET_X = "offsetX";
    public static final String FIELD_OFFSET_Y = "offsetY";
    public static final String FIELD_ALLOW_OFFSCREEN = "allowOffscreen";

    private int width = -1;
    private int height = -1;
    private ClosePosition customClosePosition = ClosePosition.TOP_RIGHT;
    private int offsetX = USE_PARENT_OFFSET;
    private int offsetY = USE_PARENT_OFFSET;
    private boolean allowOffscrean = true;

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

    public ClosePosition getCustomClosePosition() {
	return customClosePosition;
    }

    public void setCustomClosePosition(ClosePosition customClosePosition) {
	this.customClosePosition = customClosePosition;
    }

    public int getOffsetX() {
	return offsetX;
    }

    public void setOffsetX(int offsetX) {
	this.offsetX = offsetX;
    }

    public int getOffsetY() {
	return offsetY;
    }

    public void setOffsetY(int offsetY) {
	this.offsetY = offsetY;
    }

    public boolean isAllowOffscrean() {
	return allowOffscrean;
    }

    public void setAllowOffscrean(boolean allowOffscrean) {
	this.allowOffscrean = allowOffscrean;
    }

    @Override
    public String toString() {
        return "ResizeProperties [width=" + width + ", height=" + height + ", customClosePosition=" + customClosePosition
                + ", offsetX=" + offsetX + ", offsetY=" + offsetY + ", allowOffscrean=" + allowOffscrean + "]";
    }

    public static enum ClosePosition {

	TOP_LEFT, TOP_RIGHT, CENTER, BOTTOM_LEFT, BOTTOM_RIGHT, TOP_CENTER, BOTTOM_CENTER;

	/**
	 * Accepts hyphenated, lower-case names: "top-left" becomes "top_left", then "TOP_LEFT", giving
	 * TOP_LEFT. Upper-casing with Locale.US keeps the i in a name like "top-right" from becoming a
	 * dotted capital under a Turkish locale. An unknown name makes valueOf throw
	 * IllegalArgumentException.
	 */
	public static ClosePosition parseSrting(String closePositionSring) {

	    String normalized = closePositionSring.replace('-', '_');
	    return ClosePosition.valueOf(normalized.toUpperCase(Locale.US));
	}
    }

}
