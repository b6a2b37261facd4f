package com.greystripe.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Greystripe SDK (com.greystripe.android.sdk), which no registry serves. After
 * initialize() an interstitial is ready unless the static test switch {@link #failLoads} is true
 * (it also makes BannerView fail); displayAd() starts the interstitial's activity {@link AdView}
 * (a plain orange full-screen box labelled "Greystripe") on the main thread. Nothing is fetched.
 */
public class GSSDK {

    /** Test switch: when true, banners fail and no interstitial is ever ready. */
    public static volatile boolean failLoads = false;

    private static GSSDK sharedInstance;

    private GSSDK() {
    }

    public static synchronized GSSDK initialize(Context context, String applicationId) {
        if (sharedInstance == null) {
            sharedInstance = new GSSDK();
        }
        return sharedInstance;
    }

    public static synchronized GSSDK getSharedInstance() {
        return sharedInstance;
    }

    public boolean isAdReady() {
        return !failLoads;
    }

    public void displayAd(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(new Intent(context, AdView.class));
            }
        });
    }
}
