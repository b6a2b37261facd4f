package com.selvivex.kroneimmo.model;

/**
 * A rubric (res/raw/types) or a district of an Area (res/raw/areas), filled by Gson; the id is
 * what the listing service takes as rubricID or bezirkID.
 */
public class Type implements UniqueObject {

	/**
	 * Set by Gson through reflection. Field names must match the JSON keys.
	 */
	private String id;
	private String title;

	@Override
	public String getUid() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return title;
	}
}
