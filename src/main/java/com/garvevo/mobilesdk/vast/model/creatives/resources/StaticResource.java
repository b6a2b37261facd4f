package com.garvevo.mobilesdk.vast.model.creatives.resources;

/**
 * A &lt;StaticResource&gt;: the URL of an image (or other file) of the given type.
 */
public class StaticResource extends Resource {
    private String creativeType;
    private String uri;

    /**
     * creativeType is the MIME type of the file at uri, for example image/png.
     */
    public StaticResource(String creativeType, String uri) {
        this.creativeType = creativeType;
        this.uri = uri;
    }

    public String getCreativeType() {
        return creativeType;
    }

    public String getUri() {
        return uri;
    }
}
