package com.selvivex.kroneimmo.model;

/**
 * Wraps a single Boolean success flag, which stays null until assigned.
 */
public class ContactUserResponse {
	public Boolean success;
}
