package com.garvevo.mobilesdk.mediation.greystripe;

/**
 * Holds the Greystripe application id that the Greystripe SDK is initialized with.
 */
public class GreystripeConfiguration {

    private String applicationId;
    /**
     * When true, a received ad is reported as a load failure instead of a load; the default false
     * leaves normal loading untouched.
     */
    private boolean failLoad = false;

    /**
     * The application id is stored as given, with no null or empty check.
     */
    public GreystripeConfiguration(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    /**
     * For testing purpose. Fail Greystripe Ad
     */
    public boolean isFailLoad() {
        return failLoad;
    }

    /**
     * For testing purpose. Fail Greystripe Ad
     * @param failLoad
     */
    public void setFailLoad(boolean failLoad) {
        this.failLoad = failLoad;
    }
}
