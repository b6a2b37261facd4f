package com.garvevo.mobilesdk.mediation.millennial;

import java.util.Hashtable;

/**
 * Holds the Millennial APID, ad type and meta values that the Millennial views are built with.
 */
public class MillennialConfiguration {

    private String apid;
    private String adType;
    private Hashtable<String, String> metaValues;
    /**
     * When true, a received ad is reported as a load failure instead of a load; the default false
     * leaves normal loading untouched.
     */
    private boolean failLoad = false;

    /**
     * Values are stored as given, with no null check. The meta values table is kept by reference,
     * so later changes the caller makes show through getMetaValues.
     */
    public MillennialConfiguration(String apid, String adType, Hashtable<String, String> metaValues) {
        this.apid = apid;
        this.adType = adType;
        this.metaValues = metaValues;
    }

    public String getApid() {
        return apid;
    }

    public String getAdType() {
        return adType;
    }

    public Hashtable<String, String> getMetaValues() {
        return metaValues;
    }

    /**
     * For testing purpose. Fail Millennial Ad
     */
    public boolean isFailLoad() {
        return failLoad;
    }

    /**
     * For testing purpose. Fail Millennial Ad
     * @param failLoad
     */
    public void setFailLoad(boolean failLoad) {
        this.failLoad = failLoad;
    }
}
