package com.garvevo.mobilesdk.mediation.admob;

/**
 * Holds the AdMob ad unit id that is used to load the AdMob ads.
 */
public class AdmobConfiguration {

    private String adUnitId;
    /**
     * When true, a received ad is reported as a load failure instead of a load; the default false
     * leaves normal loading untouched.
     */
    private boolean failLoad = false;

    /**
     * The ad unit id is stored as given, with no null check. Both the AdMob banner and the
     * interstitial are built with it.
     */
    public AdmobConfiguration(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * For testing purpose. Fail AdMob Ad
     */
    public boolean isFailLoad() {
        return failLoad;
    }

    /**
     * For testing purpose. Fail AdMob Ad
     * @param failLoad
     */
    public void setFailLoad(boolean failLoad) {
        this.failLoad = failLoad;
    }
}
