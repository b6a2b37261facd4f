/*
 * Carries the fields of a contact request for one listing as public members with no accessors.
 */
package com.selvivex.kroneimmo.model;

public class ContactUserParam {

	public String itemID;

	public String salutation;
	public String lastname;
	public String firstname;
	public String address;
	public String city;
	public String postcode;
	public String telephone;
	public String email;

	/**
	 * These four options are ints; no range is enforced here.
	 */
	public int sendcopy;
	public int moreinformation;
	public int arrangedate;
	public int callback;
	public String comment;
}
