package com.garvevo.mobilesdk.mediation.rubicon;

import com.mobsmith.sdk.MBSAdRequest;

/**
 * Wraps the {@link MBSAdRequest} object that is used to load the Rubicon ad.
 */
public class RubiconConfiguration {

    private MBSAdRequest request;
    /**
     * When true, a received ad is reported as a load failure instead of a load; the default false
     * leaves normal loading untouched.
     */
    private boolean failLoad = false;

    public RubiconConfiguration(MBSAdRequest request) {
        this.request = request;
    }

    public MBSAdRequest getMBSAdRequest() {
        return request;
    }

    /**
     * For testing purpose. Fail Rubicon Ad
     */
    public boolean isFailLoad() {
        return failLoad;
    }

    /**
     * For testing purpose. Fail Rubicon Ad
     * @param failLoad
     */
    public void setFailLoad(boolean failLoad) {
        this.failLoad = failLoad;
    }
}
