package com.garvevo.mobilesdk.model.internal;

/**
 * Delivery status of an ad: a paid ad or the network's default ad. The database stores name().
 */
public enum AdStatus {
    /**
     * The strings are matched against the server's deliveryStatus. The database keeps name(), so
     * renaming a constant breaks rows already stored.
     */
    SUCCESS("success"), DEFAULT("default");

    private final String responseString;

    AdStatus(String responseString) {
        this.responseString = responseString;
    }

    /**
     * Case-sensitive match against the server's deliveryStatus; null or unknown returns null.
     */
    public static AdStatus getStatusForResponseString(String responseString) {
        if (responseString != null) {
            for (AdStatus status : AdStatus.values()) {
                if (responseString.equals(status.responseString)) {
                    return status;
                }
            }
        }
        return null;
    }
}
