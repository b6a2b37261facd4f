package com.garvevo.mobilesdk.model.internal;

/**
 * Enum for types of ads.
 */
public enum AdType {

    /**
     * Simple ad type. Simple html/text ad received from the server.
     */
    GARVEVO_SIMPLE("simple"),
    /**
     * Rich ad type.
     */
    GARVEVO_RICH("rich"),
    /**
     * Mediation Ad type.
     */
    MEDIATION("mediation"), ORMMA("ormma"), MRAID("mraid"),
    ;

    AdType(String responseString) {
	this.responseString = responseString;

    }

    /**
     * The match is case-sensitive against the server string. A null or unrecognised value returns
     * null, so callers must handle null.
     */
    public static AdType getTypeForResponseString(String responseString) {
	if (responseString != null) {
	    for (AdType type : AdType.values()) {
		if (responseString.equals(type.responseString)) {
		    return type;
		}
	    }
	}
	return null;
    }

    private String responseString;
}
