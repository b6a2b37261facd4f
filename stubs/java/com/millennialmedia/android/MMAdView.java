package com.millennialmedia.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Hashtable;

/**
 * Stand-in for the Millennial Media SDK (com.millennialmedia.android), which no registry serves.
 * The "ad" is a plain blue box labelled "Millennial"; nothing is fetched. callForAd() answers
 * the MMAdListener on the main thread: MMAdReturned, or MMAdFailed while the static test switch
 * {@link #failLoads} is true. A view made for an interstitial (ad type "MMFullScreen...") then
 * shows its box in {@link MMAdViewOverlayActivity} and calls MMAdOverlayLaunched; a tap on a
 * banner opens that activity and calls MMAdClickedToOverlay.
 */
public class MMAdView extends TextView {

    /** Test switch: when true, every callForAd fails. */
    public static volatile boolean failLoads = false;

    public interface MMAdListener {
        void MMAdReturned(MMAdView adview);

        void MMAdFailed(MMAdView adview);

        void MMAdClickedToNewBrowser(MMAdView adview);

        void MMAdClickedToOverlay(MMAdView adview);

        void MMAdOverlayLaunched(MMAdView adview);

        void MMAdRequestIsCaching(MMAdView adview);

        void MMAdCachingCompleted(MMAdView adview, boolean success);
    }

    private MMAdListener listener;
    private final boolean interstitial;

    public MMAdView(Activity activity, String apid, String adType, int refreshInterval, Hashtable<String, String> metaValues) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (320 * density));
        setMinimumHeight((int) (50 * density));
        paint(this);
        interstitial = adType.startsWith("MMFullScreen");
        if (!interstitial) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    openOverlay();
                    if (listener != null) {
                        listener.MMAdClickedToOverlay(MMAdView.this);
                    }
                }
            });
        }
    }

    /** Makes the box the plain blue "Millennial" ad. */
    static TextView paint(TextView box) {
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.rgb(21, 101, 192));
        box.setTextColor(Color.WHITE);
        box.setText("Millennial");
        return box;
    }

    private void openOverlay() {
        getContext().startActivity(new Intent(getContext(), MMAdViewOverlayActivity.class));
    }

    public void setListener(MMAdListener listener) {
        this.listener = listener;
    }

    public void callForAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (failLoads) {
                    listener.MMAdFailed(MMAdView.this);
                } else {
                    listener.MMAdReturned(MMAdView.this);
                    if (interstitial) {
                        openOverlay();
                        listener.MMAdOverlayLaunched(MMAdView.this);
                    }
                }
            }
        });
    }
}
