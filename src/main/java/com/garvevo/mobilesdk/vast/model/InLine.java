/*
 * Adds an ad system and a title to the fields every ad shares; both stay null until set.
 * AdFieldHandler fills them only when the open ad is an inline.
 */
package com.garvevo.mobilesdk.vast.model;

/**
 * An &lt;InLine&gt; ad: it carries the creatives to play.
 */
public class InLine extends BaseAd {
    private String adSystem;
    private String adTitle;

    public String getAdSystem() {
        return adSystem;
    }

    public void setAdSystem(String adSystem) {
        this.adSystem = adSystem;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }
}
