package com.millennialmedia.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Hashtable;

/**
 * Stand-in for the Millennial Media SDK (com.millennialmedia.android), which no registry serves.
 * The "ad" is a plain blue box labelled "Millennial"; nothing is fetched. callForAd() answers
 * the MMAdListener on the main thread: MMAdReturned, or MMAdFailed while the static test switch
 * {@link #failLoads} is true.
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

    public MMAdView(Activity activity, String apid, String adType, int refreshInterval, Hashtable<String, String> metaValues) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (320 * density));
        setMinimumHeight((int) (50 * density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(21, 101, 192));
        setTextColor(Color.WHITE);
        setText("Millennial");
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
                }
            }
        });
    }
}
