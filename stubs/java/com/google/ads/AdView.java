package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the legacy AdMob SDK (com.google.ads), which no registry serves. The "ad" is a
 * plain green box of the banner size labelled "AdMob"; nothing is fetched. loadAd answers the
 * registered AdListener on the main thread: onReceiveAd, or onFailedToReceiveAd(NO_FILL) while
 * the static test switch {@link #failLoads} is true (it also makes InterstitialAd fail).
 */
public class AdView extends TextView implements Ad {

    /** Test switch: when true, every load of this stand-in (banner or interstitial) fails. */
    public static volatile boolean failLoads = false;

    private AdListener adListener;

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.getWidth() * density));
        setMinimumHeight((int) (adSize.getHeight() * density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(46, 125, 50));
        setTextColor(Color.WHITE);
        setText("AdMob");
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (failLoads) {
                    adListener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
                } else {
                    adListener.onReceiveAd(AdView.this);
                }
            }
        });
    }

    public void destroy() {
        adListener = null;
    }
}
