package com.garvevo.mobilesdk.vast.model.creatives;

/**
 * A &lt;Creative&gt;; the concrete class is chosen by its child element.
 */
public abstract class Creative {
    private String id;
    private String sequence;
    private String adId;

    /**
     * All three values come from the attributes of the enclosing Creative element, and any of them
     * may be null.
     */
    protected Creative(String id, String sequence, String adId) {
        this.id = id;
        this.sequence = sequence;
        this.adId = adId;
    }

    public String getId() {
        return id;
    }

    public String getSequence() {
        return sequence;
    }

    public String getAdId() {
        return adId;
    }
}
