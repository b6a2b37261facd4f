/*
 * Holds three string values for a listing's condition (first use, lived in, renovation required)
 * with plain accessors; each stays null until set.
 */
package com.selvivex.kroneimmo.model;

public class Immocondition {
    private String firsttimeuse;
    private String livedin;
    /**
     * The underscore name carries into its accessors as getRenovation_required and
     * setRenovation_required.
     */
    private String renovation_required;
    public String getFirsttimeuse() {
        return firsttimeuse;
    }
    public void setFirsttimeuse(String firsttimeuse) {
        this.firsttimeuse = firsttimeuse;
    }
    public String getLivedin() {
        return livedin;
    }
    public void setLivedin(String livedin) {
        this.livedin = livedin;
    }
    public String getRenovation_required() {
        return renovation_required;
    }
    public void setRenovation_required(String renovation_required) {
        this.renovation_required = renovation_required;
    }
}
