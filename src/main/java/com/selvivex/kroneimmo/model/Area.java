package com.selvivex.kroneimmo.model;

import java.util.List;

/**
 * A Bundesland with its districts (res/raw/areas), filled by Gson; the id is the bundeslandID.
 */
public class Area implements UniqueObject {

	/**
	 * Set by Gson through reflection, so field names must match the JSON keys. An absent key
	 * leaves the field null.
	 */
	private String id;
	private String title;
	private List<Type> districts;

	@Override
	public String getUid() {
		return id;
	}

	public List<Type> getDistricts() {
		return districts;
	}

	@Override
	public String toString() {
		return title;
	}
}
