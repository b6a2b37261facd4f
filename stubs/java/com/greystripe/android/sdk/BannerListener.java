package com.greystripe.android.sdk;

/**
 * Stand-in for the Greystripe SDK (com.greystripe.android.sdk), which no registry serves: the
 * listener the ad SDK adds to a BannerView. The stand-in calls it on the main thread.
 */
public interface BannerListener {

    void onReceivedAd(BannerView bannerView);

    void onFailedToReceiveAd(BannerView bannerView);
}
