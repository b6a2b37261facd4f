package com.garvevo.mobilesdk.mediation.vdopia;

/**
 * Holds the Vdopia application key that the Vdopia SDK is initialized with.
 */
public class VdopiaConfiguration {

    private String applicationKey;
    /**
     * When true, loading fails at once without asking Vdopia for an ad; the default false leaves
     * normal loading untouched.
     */
    private boolean failLoad = false;

    /**
     * The key is stored as given, with no null check; VdopiaKernel.init receives this whole
     * configuration.
     */
    public VdopiaConfiguration(String applicationKey) {
        this.applicationKey = applicationKey;
    }

    public String getApplicationKey() {
        return applicationKey;
    }

    /**
     * For testing purpose. Fail Vdopia Ad
     */
    public boolean isFailLoad() {
        return failLoad;
    }

    /**
     * For testing purpose. Fail Vdopia Ad
     * @param failLoad
     */
    public void setFailLoad(boolean failLoad) {
        this.failLoad = failLoad;
    }
}
