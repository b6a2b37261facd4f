package com.vdopia.client.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Vdopia SDK (com.vdopia.client.android), which no registry serves. The "ad" is
 * a plain red box labelled "Vdopia"; nothing is fetched. Each time the view is attached to a
 * window it answers VDO's listener on the main thread: noBanner while VDO.failLoads is true,
 * else displayedBanner, after which it answers no more.
 */
public class VDOBannerView extends TextView {

    private boolean displayed;

    public VDOBannerView(Activity activity, String size, int refresh) {
        super(activity);
        setGravity(Gravity.CENTER);
        setBackgroundColor(VDO.COLOR);
        setTextColor(Color.WHITE);
        setText("Vdopia");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                VDO.AdEventListener listener = VDO.getListener();
                if (listener == null || displayed) {
                    return;
                }
                if (VDO.failLoads) {
                    listener.noBanner(VDOBannerView.this);
                } else {
                    displayed = true;
                    listener.displayedBanner(VDOBannerView.this);
                }
            }
        });
    }
}
