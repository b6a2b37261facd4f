package com.google.ads;

/**
 * Stand-in for the legacy AdMob SDK (com.google.ads), which no registry serves: the listener the
 * ad SDK registers on AdView and InterstitialAd. The stand-ins call it on the main thread.
 */
public interface AdListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

    void onPresentScreen(Ad ad);

    void onDismissScreen(Ad ad);

    void onLeaveApplication(Ad ad);
}
