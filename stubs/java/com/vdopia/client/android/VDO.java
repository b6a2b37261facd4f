package com.vdopia.client.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Vdopia SDK (com.vdopia.client.android), which no registry serves. It holds
 * the single AdEventListener set after initialize(); banners (VDOBannerView) and playInApp()
 * answer it on the main thread. playInApp() shows a plain red full-screen box labelled "Vdopia"
 * in a dialog (interstitialWillShow, then interstitialDidDismiss when it is closed), or answers
 * noInApp while the static test switch {@link #failLoads} is true (banners then answer
 * noBanner). Nothing is fetched.
 */
public class VDO {

    /** Test switch: when true, banners answer noBanner and in-app ads noInApp. */
    public static volatile boolean failLoads = false;

    public interface AdEventListener {
        void playedPreApp(VDOAdObject adObject);

        void playedInApp(VDOAdObject adObject);

        void noPreApp(VDOAdObject adObject);

        void noInApp(VDOAdObject adObject);

        void interstitialWillShow(VDOAdObject adObject);

        void interstitialDidDismiss(VDOAdObject adObject);

        void noBanner(VDOBannerView bannerView);

        void displayedBanner(VDOBannerView bannerView);

        void bannerTapStarted(VDOBannerView bannerView);

        void bannerTapEnded(VDOBannerView bannerView);
    }

    static final int COLOR = Color.rgb(198, 40, 40);
    private static volatile AdEventListener listener;

    public static void initialize(Activity activity, String applicationKey) {
    }

    public static void setListener(AdEventListener adEventListener) {
        listener = adEventListener;
    }

    public static void destroy() {
        listener = null;
    }

    static AdEventListener getListener() {
        return listener;
    }

    public static void playInApp(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final VDOAdObject adObject = new VDOAdObject();
                if (failLoads) {
                    if (listener != null) {
                        listener.noInApp(adObject);
                    }
                    return;
                }
                TextView box = new TextView(activity);
                box.setGravity(Gravity.CENTER);
                box.setBackgroundColor(COLOR);
                box.setTextColor(Color.WHITE);
                box.setText("Vdopia");
                Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
                dialog.setContentView(box);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (listener != null) {
                            listener.interstitialDidDismiss(adObject);
                        }
                    }
                });
                if (listener != null) {
                    listener.interstitialWillShow(adObject);
                }
                dialog.show();
            }
        });
    }
}
