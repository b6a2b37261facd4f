/*
 * Holds the full detail record of one listing as public fields with no logic. It covers rooms,
 * area, prices and monthly costs, energy data, contact and location addresses, dates and images.
 */
package com.selvivex.kroneimmo.model;

import java.util.List;

public class ImmoDetails {
	public String itemID;
	public String bundeslandID;
	public String customerID;
	public String rubricID;

	/**
	 * Numeric values use wrapper types, so a value that was never set stays null rather than zero;
	 * check for null before unboxing.
	 */
	public Float number_rooms;
	public Float living_space;
	public Float price;
	public Integer locationNotExact;
	public String available_date;

	public String title;
	public String text;
	public String shorturl;
	public List<Image> images;

	public String contact_name;
	public String contact_street;
	public String contact_streetnumber;
	public String contact_zipcode;
	public String contact_city;
	public String contact_country;

	public String location_zipcode;
	public String location_city;
	public String location_country;

	public Float base_area;
	public String buildingyear_building;
	public String heating;
	public Float energy_efficiency_factor;
	public String energy_efficiency_factor_class;
	public Float heating_demand;
	public String heating_demand_class;
	public Float other_costs;
	public String other_costs_description;
	public Float heating_costs;
	public Float net_rent;
	public Float operating_monthly;
	public Float sum_monthly;
	public Float value_added_tax;
	public Float one_off_payment;
	public Float security_once;
	public Boolean flatrate;

	public String expiration_date;
	public String occupancy_date;

	/**
	 * Unlike the wrapper fields, this primitive defaults to false when unset, so "no certificate"
	 * and "not provided" cannot be told apart.
	 */
	public boolean energy_certificate;
	public String buildingtype;
	public String immocondition;
	public String offertype;
	public String rent_timelimit;
	/**
	 * Settings arrive here as a list of strings rather than the Immo_settings object with named
	 * fields.
	 */
	public List<String> immo_settings;

	public String contact_email;
	public String contact_phone;

	public String city;
	public String country;
	public String zip;

	/**
	 * Describes one image entry by id, size label and URL, all kept as strings.
	 */
	public static class Image {
		public String id;
		public String size;
		public String url;
	}

}
