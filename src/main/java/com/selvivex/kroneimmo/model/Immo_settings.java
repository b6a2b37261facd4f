/*
 * Holds ten independent string values for listing features such as balcony, garden, elevator,
 * parking and furniture, each with a plain getter and setter. Nothing is validated or defaulted,
 * so every feature reads as null until set. The class stores only strings: any meaning given to a
 * value, such as a label or a flag, is decided by the code that fills and reads it.
 */
package com.selvivex.kroneimmo.model;

public class Immo_settings {
    /**
     * Field names use underscores and stay as written, so getter and setter names keep them too,
     * for example getAdequate_for_elders and getHandicap_accessible.
     */
    private String adequate_for_elders;
    private String attic;
    private String balcony;
    private String chimneyheating;
    private String elevator;
    private String garden;
    private String handicap_accessible;
    private String parkinglot;
    private String terrace;
    private String with_furniture;

    public String getAdequate_for_elders() {
        return adequate_for_elders;
    }

    public void setAdequate_for_elders(String adequate_for_elders) {
        this.adequate_for_elders = adequate_for_elders;
    }

    public String getAttic() {
        return attic;
    }

    public void setAttic(String attic) {
        this.attic = attic;
    }

    public String getBalcony() {
        return balcony;
    }

    public void setBalcony(String balcony) {
        this.balcony = balcony;
    }

    public String getChimneyheating() {
        return chimneyheating;
    }

    public void setChimneyheating(String chimneyheating) {
        this.chimneyheating = chimneyheating;
    }

    public String getElevator() {
        return elevator;
    }

    public void setElevator(String elevator) {
        this.elevator = elevator;
    }

    public String getGarden() {
        return garden;
    }

    public void setGarden(String garden) {
        this.garden = garden;
    }

    public String getHandicap_accessible() {
        return handicap_accessible;
    }

    public void setHandicap_accessible(String handicap_accessible) {
        this.handicap_accessible = handicap_accessible;
    }

    public String getParkinglot() {
        return parkinglot;
    }

    public void setParkinglot(String parkinglot) {
        this.parkinglot = parkinglot;
    }

    public String getTerrace() {
        return terrace;
    }

    public void setTerrace(String terrace) {
        this.terrace = terrace;
    }

    public String getWith_furniture() {
        return with_furniture;
    }

    public void setWith_furniture(String with_furniture) {
        this.with_furniture = with_furniture;
    }
}
