/*
 * Holds three string values for rental time limits (none, with discharge, with limit) with plain
 * accessors; each is null until its setter runs.
 */
package com.selvivex.kroneimmo.model;

public class Rent_timelimit {
    private String no_timelimit;
    /**
     * The underscore names carry into the accessors as getWith_discharge and similar.
     */
    private String with_discharge;
    private String with_timelimit;

    public String getNo_timelimit() {
        return no_timelimit;
    }

    public void setNo_timelimit(String no_timelimit) {
        this.no_timelimit = no_timelimit;
    }

    public String getWith_discharge() {
        return with_discharge;
    }

    public void setWith_discharge(String with_discharge) {
        this.with_discharge = with_discharge;
    }

    public String getWith_timelimit() {
        return with_timelimit;
    }

    public void setWith_timelimit(String with_timelimit) {
        this.with_timelimit = with_timelimit;
    }
}
