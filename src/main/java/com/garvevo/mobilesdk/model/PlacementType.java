package com.garvevo.mobilesdk.model;

/**
 * Where an ad is placed: inline in the layout (banner) or over the whole screen (interstitial).
 */
public enum PlacementType {
    /**
     * The lowercase strings are the MRAID placement types that getMraidName returns.
     */
    INLINE("inline"), INTERSTITIAL("interstitial");

    private final String mraidName;

    PlacementType(String mraidName) {
        this.mraidName = mraidName;
    }

    /**
     * The name MRAID uses for this placement.
     */
    public String getMraidName() {
        return mraidName;
    }
}
