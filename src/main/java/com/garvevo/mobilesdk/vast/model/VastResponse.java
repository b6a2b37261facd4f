/*
 * Holds the document version and a live list of ads. AdHandler appends each Ad to this list as its
 * start tag is read.
 */
package com.garvevo.mobilesdk.vast.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed &lt;VAST&gt; document.
 */
public class VastResponse {
    private final List<Ad> ads = new ArrayList<Ad>();
    private String version;

    public VastResponse(String version) {
        this.version = version;
    }

    public List<Ad> getAds() {
        return ads;
    }

    public String getVersion() {
        return version;
    }
}
