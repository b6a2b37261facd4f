/*
 * Holds three string values for offer kinds (give away, offer, search) with plain accessors and no
 * defaults or checks.
 */
package com.selvivex.kroneimmo.model;

public class Offertype {
    private String igiveaway;
    private String ioffer;
    private String isearch;

    public String getIgiveaway() {
        return igiveaway;
    }
    public void setIgiveaway(String igiveaway) {
        this.igiveaway = igiveaway;
    }
    public String getIoffer() {
        return ioffer;
    }
    public void setIoffer(String ioffer) {
        this.ioffer = ioffer;
    }
    public String getIsearch() {
        return isearch;
    }
    public void setIsearch(String isearch) {
        this.isearch = isearch;
    }
}
