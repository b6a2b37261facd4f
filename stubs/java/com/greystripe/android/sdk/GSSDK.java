package com.greystripe.android.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Greystripe SDK (com.greystripe.android.sdk), which no registry serves. After
 * initialize() an interstitial is ready unless the static test switch {@link #failLoads} is true
 * (it also makes BannerView fail); displayAd() shows a plain orange full-screen box labelled
 * "Greystripe" in a dialog, on the main thread. Nothing is fetched.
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
                TextView box = new TextView(context);
                box.setGravity(Gravity.CENTER);
                box.setBackgroundColor(Color.rgb(239, 108, 0));
                box.setTextColor(Color.BLACK);
                box.setText("Greystripe");
                Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
                dialog.setContentView(box);
                dialog.show();
            }
        });
    }
}
