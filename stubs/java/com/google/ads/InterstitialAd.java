package com.google.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the legacy AdMob SDK (com.google.ads), which no registry serves. loadAd answers
 * the AdListener on the main thread (failing while AdView.failLoads is set); show() puts a plain
 * green full-screen box labelled "AdMob" in a dialog and reports onPresentScreen, and closing
 * the dialog reports onDismissScreen. Nothing is fetched.
 */
public class InterstitialAd implements Ad {

    private final Activity activity;
    private AdListener adListener;
    private boolean ready;

    public InterstitialAd(Activity activity, String adUnitId) {
        this.activity = activity;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = !AdView.failLoads;
                if (adListener == null) {
                    return;
                }
                if (ready) {
                    adListener.onReceiveAd(InterstitialAd.this);
                } else {
                    adListener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NO_FILL);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        TextView box = new TextView(activity);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.rgb(46, 125, 50));
        box.setTextColor(Color.WHITE);
        box.setText("AdMob");
        Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(box);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (adListener != null) {
                    adListener.onDismissScreen(InterstitialAd.this);
                }
            }
        });
        dialog.show();
        if (adListener != null) {
            adListener.onPresentScreen(this);
        }
    }
}
