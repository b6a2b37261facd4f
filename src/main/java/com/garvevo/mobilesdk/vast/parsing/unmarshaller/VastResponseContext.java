/*
 * Holds the mutable state of one unmarshall call; each call creates its own instance, so nothing
 * carries over between documents. Handlers set a field when an element opens and nested handlers
 * read it to choose where to attach what they parse. NonLinearHandler, for example, sets nonLinear
 * on start and clears it on end.
 */
package com.garvevo.mobilesdk.vast.parsing.unmarshaller;

import com.garvevo.mobilesdk.vast.model.Ad;
import com.garvevo.mobilesdk.vast.model.BaseAd;
import com.garvevo.mobilesdk.vast.model.VastResponse;
import com.garvevo.mobilesdk.vast.model.creatives.Creative;
import com.garvevo.mobilesdk.vast.model.creatives.NonLinear;

/**
 * The state of one parse: the response being built and the open ad, inline or wrapper, creative
 * and non-linear (each null outside its element).
 */
public class VastResponseContext {
    private VastResponse vastResponse;
    private Ad ad;
    private BaseAd temporaryInlineOrWrapper;
    /**
     * TrackingHandler and NonLinearHandler test this with instanceof. Null or any other Creative
     * type makes them skip their work.
     */
    private Creative creative;
    /**
     * Non-null only between a NonLinear start inside a NonLinearAds and that NonLinear's end.
     */
    private NonLinear nonLinear;

    public VastResponse getVastResponse() {
        return vastResponse;
    }

    public void setVastResponse(VastResponse vastResponse) {
        this.vastResponse = vastResponse;
    }

    public Ad getAd() {
        return ad;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    public BaseAd getTemporaryInlineOrWrapper() {
        return temporaryInlineOrWrapper;
    }

    public void setTemporaryInlineOrWrapper(BaseAd temporaryInlineOrWrapper) {
        this.temporaryInlineOrWrapper = temporaryInlineOrWrapper;
    }

    /**
     * The open Linear or NonLinearAds.
     */
    public Creative getCreative() {
        return creative;
    }

    public void setCreative(Creative creative) {
        this.creative = creative;
    }

    public NonLinear getNonLinear() {
        return nonLinear;
    }

    public void setNonLinear(NonLinear nonLinear) {
        this.nonLinear = nonLinear;
    }
}
