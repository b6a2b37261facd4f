/*
 * Plain data holder of public string fields; getGAName joins vorname and nachname with " - ",
 * printing "null" for unset parts.
 */
package com.selvivex.lib.contacts;

public class Person {
	public String plz;
	public String fax;
	public String nachname;
	public String anrede;
	public String vorname;
	public String titel;
	public String id;
	public String telefon;
	public String email;
	public String firma;
	public String mobil;
	public String strasse;
	public String ort;
	public String getGAName(){
		return vorname + " - " + nachname;
	}
}
