/*
 * Holds two string values, one for new and one for old buildings, through plain accessors with no
 * checks or defaults.
 */
package com.selvivex.kroneimmo.model;

public class Buildingtype {
    private String newbuilding;
    private String oldbuilding;
    public String getNewbuilding() {
        return newbuilding;
    }
    public void setNewbuilding(String newbuilding) {
        this.newbuilding = newbuilding;
    }
    public String getOldbuilding() {
        return oldbuilding;
    }
    public void setOldbuilding(String oldbuilding) {
        this.oldbuilding = oldbuilding;
    }
}
