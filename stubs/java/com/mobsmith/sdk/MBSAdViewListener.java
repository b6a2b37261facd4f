package com.mobsmith.sdk;

/**
 * Stand-in for the MobSmith SDK (com.mobsmith.sdk, Rubicon), which no registry serves: the
 * listener given to MBSAdView. The stand-in calls it on the main thread.
 */
public interface MBSAdViewListener {

    enum MBSAdViewEvent {
        FULL_SCREEN_AD_DISMISSED, FULL_SCREEN_AD_DISPLAYED
    }

    void onAdStateChangeEvent(MBSAdView mbsAdView, MBSAdViewEvent mbsAdViewEvent);

    void onAdRequested(MBSAdView mbsAdView, String url, boolean success);

    void onAdReceived(MBSAdView mbsAdView);

    void onAdFailed(MBSAdView mbsAdView);
}
