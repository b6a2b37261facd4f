package com.garvevo.mobilesdk.vast.model;

/**
 * An &lt;Impression&gt; URL, called once the ad is shown.
 */
public class Impression {
    private String id;
    private String uri;

    /**
     * id comes from the attribute and may be null; uri is the trimmed element text.
     */
    public Impression(String id, String uri) {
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
