/*
 * Groups five option objects for a listing: building type, settings, condition, offer type and
 * rent time limit. Each is a plain property with a getter and setter and no checks, so any of them
 * stays null until its setter is called. Callers must check for null before reading nested values.
 */
package com.selvivex.kroneimmo.model;

public class Attributes {
	private Buildingtype buildingtype;
	private Immo_settings immo_settings;

	private Immocondition immocondition;
	private Offertype offertype;
	private Rent_timelimit rent_timelimit;

	public Buildingtype getBuildingtype() {
		return buildingtype;
	}

	public void setBuildingtype(Buildingtype buildingtype) {
		this.buildingtype = buildingtype;
	}

	public Immo_settings getImmo_settings() {
		return immo_settings;
	}

	public void setImmo_settings(Immo_settings immo_settings) {
		this.immo_settings = immo_settings;
	}

	public Immocondition getImmocondition() {
		return immocondition;
	}

	public void setImmocondition(Immocondition immocondition) {
		this.immocondition = immocondition;
	}

	public Offertype getOffertype() {
		return offertype;
	}

	public void setOffertype(Offertype offertype) {
		this.offertype = offertype;
	}

	public Rent_timelimit getRent_timelimit() {
		return rent_timelimit;
	}

	public void setRent_timelimit(Rent_timelimit rent_timelimit) {
		this.rent_timelimit = rent_timelimit;
	}
}
