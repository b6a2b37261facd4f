package com.mobsmith.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the MobSmith SDK (com.mobsmith.sdk, Rubicon), which no registry serves. The "ad"
 * is a plain purple box labelled "Rubicon"; nothing is fetched. requestMBSAd() accepts the
 * request and answers the listener on the main thread: onAdReceived, or onAdFailed while the
 * static test switch {@link #failLoads} is true. A destroyed view answers nothing.
 */
public class MBSAdView extends TextView {

    /** Test switch: when true, every request fails. */
    public static volatile boolean failLoads = false;

    private final MBSAdViewListener listener;
    private boolean destroyed;

    public MBSAdView(Context context, MBSAdViewListener listener) {
        super(context);
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (50 * density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(106, 27, 154));
        setTextColor(Color.WHITE);
        setText("Rubicon");
    }

    public boolean requestMBSAd(MBSAdRequest request) {
        if (destroyed) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (failLoads) {
                    listener.onAdFailed(MBSAdView.this);
                } else {
                    listener.onAdReceived(MBSAdView.this);
                }
            }
        });
        return true;
    }

    public void mbsAdViewDestroy() {
        destroyed = true;
    }
}
