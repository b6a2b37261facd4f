package com.garvevo.mobilesdk.vast.model;

/**
 * A &lt;Wrapper&gt; ad: it points to the next VAST document and adds its own tracking.
 */
public class Wrapper extends BaseAd {
    private String vastAdTagURI;

    public String getVastAdTagURI() {
        return vastAdTagURI;
    }

    /**
     * Set from the trimmed VASTAdTagURI text; it stays null if the wrapper has none.
     */
    public void setVastAdTagURI(String vastAdTagURI) {
        this.vastAdTagURI = vastAdTagURI;
    }
}
