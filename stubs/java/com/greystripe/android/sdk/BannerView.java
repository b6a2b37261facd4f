package com.greystripe.android.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Greystripe SDK (com.greystripe.android.sdk), which no registry serves. The
 * "ad" is a plain orange box labelled "Greystripe"; nothing is fetched. refresh() answers every
 * added BannerListener on the main thread: onReceivedAd, or onFailedToReceiveAd while the static
 * test switch {@link GSSDK#failLoads} is true.
 */
public class BannerView extends TextView {

    private final List<BannerListener> listeners = new CopyOnWriteArrayList<BannerListener>();

    public BannerView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (320 * density));
        setMinimumHeight((int) (50 * density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(239, 108, 0));
        setTextColor(Color.BLACK);
        setText("Greystripe");
    }

    public void addListener(BannerListener listener) {
        listeners.add(listener);
    }

    public void refresh() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BannerListener listener : listeners) {
                    if (GSSDK.failLoads) {
                        listener.onFailedToReceiveAd(BannerView.this);
                    } else {
                        listener.onReceivedAd(BannerView.this);
                    }
                }
            }
        });
    }
}
