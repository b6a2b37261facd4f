/*
 * Represents a mediation partner as a name plus a keepEnabled flag, compared by value on both
 * fields. A few partners exist as shared constants, and create maps a name string onto one of them
 * or builds a new instance with keepEnabled false. Instances are Serializable, so a deserialized
 * copy is a new object and only equals, not identity, matches it to a constant.
 */
package com.garvevo.mobilesdk.model.internal;

import java.io.Serializable;

/**
 *
 * Defines mediation partners
 */
public class MediationPartnerId implements Serializable {

    private boolean keepEnabled;
    private String partnerName;
    private static final long serialVersionUID = 1L;

    public MediationPartnerId(String partnerName, boolean keepEnabled) {
        this.keepEnabled = keepEnabled;
        this.partnerName = partnerName;
    }

    public boolean isKeepEnabled() {
	return keepEnabled;
    }

    public String getPartnerName() {
	return partnerName;
    }

    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	// 1231 and 1237 are the values Boolean.hashCode gives for true and false. For keepEnabled true
	// and a null name the result is 31 * (31 + 1231) = 39122.
	result = prime * result + (keepEnabled ? 1231 : 1237);
	result = prime * result + ((partnerName == null) ? 0 : partnerName.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	if (getClass() != obj.getClass())
	    return false;
	MediationPartnerId other = (MediationPartnerId) obj;
	// Two partners with the same name but different keepEnabled flags are not equal.
	if (keepEnabled != other.keepEnabled)
	    return false;
	if (partnerName == null) {
	    if (other.partnerName != null)
		return false;
	} else if (!partnerName.equals(other.partnerName))
	    return false;
	return true;
    }

    public static final MediationPartnerId ADMOB = new MediationPartnerId("ADMOB", true);

    public static final MediationPartnerId MILLENNIAL = new MediationPartnerId("MILLENNIAL", true);

    public static final MediationPartnerId VDOPIA = new MediationPartnerId("VDOPIA", false);

    public static final MediationPartnerId GREYSTRIPE = new MediationPartnerId("GREYSTRIPE", false);

    public static final MediationPartnerId CUSTOM = new MediationPartnerId("CUSTOM", false);

    public static final MediationPartnerId RUBICON = new MediationPartnerId("RUBICON", false);

    /**
     * Returns the predefined MediationPartnerId for a known partner name,
     * otherwise creates a new one with keepEnabled value as false.
     *
     * @param mediationPartnerId
     *            - Partner Id
     */
    public static MediationPartnerId create(String mediationPartnerId) {
        // Matching is exact and case-sensitive. "CUSTOM" is not among the checked names, so it
        // yields a fresh instance that equals CUSTOM but is not the same reference, and "admob"
        // gives a new non-kept partner rather than ADMOB.
        return mediationPartnerId.equals(ADMOB.partnerName) ? ADMOB
    			: mediationPartnerId.equals(MILLENNIAL.partnerName) ? MILLENNIAL
    					: mediationPartnerId.equals(VDOPIA.partnerName) ? VDOPIA
    							: mediationPartnerId.equals(GREYSTRIPE.partnerName) ? GREYSTRIPE
    									: mediationPartnerId.equals(RUBICON.partnerName) ? RUBICON
    											: new MediationPartnerId(mediationPartnerId, false);
    }

    @Override
    public String toString() {
	return "MediationPartnerId [partnerName=" + partnerName + ", keepEnabled=" + keepEnabled + "]";
    }
}
