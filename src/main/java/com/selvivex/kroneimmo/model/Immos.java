/*
 * Represents one listing in a result list and builds the display strings for its size, price and
 * place. Gson fills the fields, and the JSON key "long" is renamed to lon. Two shared formatters
 * produce the numbers. Equality and hashing use only itemID, so two entries with the same id count
 * as the same listing in sets and maps whatever their other fields hold.
 */
package com.selvivex.kroneimmo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DecimalFormat;

public class Immos implements Serializable {
    /**
     * The pattern groups thousands and shows at most two fraction digits, dropping trailing zeros.
     * For example, 1234.5 prints with one fraction digit and 85.0 prints as 85. Separator symbols
     * follow the default locale.
     */
    private static DecimalFormat currency = new DecimalFormat(",##0.##"), area = new DecimalFormat(",##0.##"); //for 2 decimal places, use ",##0.00"
    private String bundeslandID, city, itemID, offertype, short_text, thumbnailURL, title, zip, rubricID;
    /**
     * "long" is a Java keyword, so the JSON key of that name is mapped onto lon.
     */
    @SerializedName("long")
    private String lon;
    private String lat;
    /**
     * A null price or sum_monthly means "not given" and decides which text getFormattedPrice
     * builds.
     */
    private Float price = null, size, sum_monthly = null;
    private String specialrowstyle;
    private Integer locationNotExact;

    public Immos() {
    }

    /**
     * Sets only city, title and zip; all other fields stay null.
     */
    public Immos(String city, String title, String zip) {
        this.city = city;
        this.title = title;
        this.zip = zip;
    }

    public Integer getLocationNotExact() {
        return locationNotExact;
    }

    public String getSpecialrowstyle() {
        return specialrowstyle;
    }

    public void setSpecialrowstyle(String specialrowstyle) {
        this.specialrowstyle = specialrowstyle;
    }

    public String getBundeslandID() {
        return bundeslandID;
    }

    public void setBundeslandID(String bundeslandID) {
        this.bundeslandID = bundeslandID;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getOffertype() {
        return offertype;
    }

    public void setOffertype(String offertype) {
        this.offertype = offertype;
    }

    public String getRubricID() {
        return rubricID;
    }

    public void setRubricID(String rubricID) {
        this.rubricID = rubricID;
    }

    public String getShort_text() {
        return short_text;
    }

    public void setShort_text(String short_text) {
        this.short_text = short_text;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public Float getSize() {
        return size;
    }

    public String getFormattedSize() {
        // If size is 85.0 the result is "Größe: 85 m"; if it is null the result is "Größe: -".
        return size != null ? "Größe: " + area.format(size) + " m" : "Größe: -";
    }

    public void setSize(Float size) {
        this.size = size;
    }

    public Float getSum_monthly() {
        return sum_monthly;
    }

    public void setSum_monthly(Float sum_monthly) {
        this.sum_monthly = sum_monthly;
    }

    @Override
    public String toString() {
        // Returns the title, which may be null for an entry built without one.
        return getTitle();
    }

    public String getFormattedPrice() {
        // A purchase price wins over rent. With price null and sum_monthly 650 the result is
        // "Miete: 650 €", and with both null it is "-".
        return price != null ? "Preis: " + currency.format(price) + " €" : sum_monthly != null ? "Miete: " + currency.format(sum_monthly) + " €" : "-";
    }

    public String getFormattedPlace() {
        // A null zip or city is simply left out. Zip "1010" with city null gives "1010 " with a
        // trailing space, and both null give an empty string.
        return (zip != null ? zip + " " : "") + (city != null ? city : "");
    }

    @Override
    public int hashCode() {
        // Hashes only itemID, matching equals; a null itemID gives 31.
        return 31 + (itemID == null ? 0 : itemID.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Immos other = (Immos) obj;
        if (itemID == null) {
            if (other.itemID != null)
                return false;
        } else if (!itemID.equals(other.itemID))
            return false;
        return true;
    }
}
