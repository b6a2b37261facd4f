/*
 * An immutable record of one media file, built in a single call from the element's attributes and
 * text.
 */
package com.garvevo.mobilesdk.vast.model.creatives;

/**
 * A &lt;MediaFile&gt; of a linear creative: one encoding of the ad video.
 */
public class MediaFile {
    private String id;
    private String delivery;
    private String mimeType;
    /**
     * When LinearFieldHandler builds this object, bitrate, width and height come from
     * getIntAttribute, so 0 means the attribute was absent or not a whole number; width="wide",
     * for example, gives 0.
     */
    private int bitrate;
    private int width;
    private int height;
    /**
     * The trimmed text of the MediaFile element.
     */
    private String uri;

    public MediaFile(String id, String delivery, String mimeType, int bitrate, int width, int height, String uri) {
        this.id = id;
        this.delivery = delivery;
        this.mimeType = mimeType;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.uri = uri;
    }

    public String getId() {
        return id;
    }

    public String getDelivery() {
        return delivery;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getUri() {
        return uri;
    }
}
