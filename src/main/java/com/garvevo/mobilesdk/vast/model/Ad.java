/*
 * Models one ad entry whose body is set after construction and is an inline, a wrapper or nothing
 * yet. Callers ask for the kind of body they want.
 */
package com.garvevo.mobilesdk.vast.model;

/**
 * An &lt;Ad&gt;, holding either an inline ad or a wrapper that points to another VAST document.
 */
public class Ad {
    private String id;
    private String sequence;
    private BaseAd inLineOrWrapper;

    public Ad(String id, String sequence) {
        this.id = id;
        this.sequence = sequence;
    }

    public String getId() {
        return id;
    }

    public String getSequence() {
        return sequence;
    }

    public boolean isWrapper() {
        return inLineOrWrapper instanceof Wrapper;
    }

    public Wrapper getWrapper() {
        // Returns null both when the body is an inline and when no body has been set.
        return isWrapper() ? (Wrapper) inLineOrWrapper : null;
    }

    public InLine getInLine() {
        return inLineOrWrapper instanceof InLine ? (InLine) inLineOrWrapper : null;
    }

    /**
     * Replaces any earlier body, so a second InLine or Wrapper in the same Ad overwrites the
     * first.
     */
    public void setInLineOrWrapper(BaseAd inLineOrWrapper) {
        this.inLineOrWrapper = inLineOrWrapper;
    }
}
