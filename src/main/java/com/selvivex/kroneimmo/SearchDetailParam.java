/*
 * Search filters that travel as a Serializable intent extra and that Server.searchDetails turns
 * into form fields. Null fields, and a sortOrder of zero or less, are left out of the request.
 */
package com.selvivex.kroneimmo;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchDetailParam
    implements Serializable
{
    public String rubricID;
    public String bundesland;
    /**
     * Joined with '~' into a single bezirkID field.
     */
    public ArrayList<String> districtIDs;
    public Integer minSize, maxSize, minRooms, maxRooms, minPrice, maxPrice, minRent, maxRent; // null means no filter
    public boolean showRanges;
    public int sortOrder;
    public int bundeslandPos;
    public int bezirkPos;
    public boolean[] checkedDistricts;
    public int artPos;
    public String bezirk;
}
