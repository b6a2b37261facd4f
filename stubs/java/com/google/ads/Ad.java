package com.google.ads;

/**
 * Stand-in for the legacy AdMob SDK (com.google.ads), which no registry serves: the common type
 * of AdView and InterstitialAd that AdListener receives. Fetches nothing.
 */
public interface Ad {
}
