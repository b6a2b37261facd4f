/*
 * Adapts an AdMob interstitial to the SDK's AdView interface for mediation. loadContent registers
 * the AdMob listener and requests an ad on the UI thread. The listener then reports each outcome
 * both to the MediationReporter, under the current delivery id, and to the AdViewCallback. A
 * received ad is shown at once, with the impression ping sent before show and the view ping sent
 * after adViewDidLoad. Most AdView hooks are no-ops or constants, since AdMob displays the ad
 * rather than a container.
 */
package com.garvevo.mobilesdk.mediation.admob.internal;

import android.app.Activity;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.mediation.MediationReporter;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdStatus;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.view.internal.AdView;
import com.garvevo.mobilesdk.view.internal.AdViewCallback;
import com.garvevo.mobilesdk.view.internal.SafeRunnable;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

/**
 * Interstitial wrapper that owns an AdMob interstitial rather than being a view; AdMob shows the
 * ad itself once it is received.
 */
public class AdmobInterstitialView implements AdView {

    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(AdmobInterstitialView.class);

    private Activity activity;
    /**
     * Created in the constructor with the ad unit id from the AdMob configuration, and reused for
     * every load of this wrapper.
     */
    private InterstitialAd interstitialAd;
    /**
     * Must be set before loadContent, because every listener event calls it without a null check.
     */
    private AdViewCallback adViewCallback;
    private MediationReporter mediationReporter;
    private BaseAdConfiguration adConfiguration;
    private Ad mediationConfig;

    public AdmobInterstitialView(Activity activity, BaseAdConfiguration adConfiguration, Ad mediationConfig, NetworkMonitor networkMonitor) {
        this.activity = activity;
        this.adConfiguration = adConfiguration;
        this.mediationConfig = mediationConfig;
        this.mediationReporter = new MediationReporter(networkMonitor, MediationPartnerId.ADMOB.getPartnerName());
        this.interstitialAd = new InterstitialAd(activity, adConfiguration.getAdmobConfiguration().getAdUnitId());
    }

    @Override
    public void loadContent(int containerHashcode) {
        // AdMob calls are made on the UI thread. The containerHashcode argument is not used.
        activity.runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                // Setting the listener on each load replaces it rather than adding a second one.
                interstitialAd.setAdListener(adListener);
                // With failLoad set no ad is fetched and nothing is reported; the failed view is
                // passed as null.
                if (adConfiguration.getAdmobConfiguration().isFailLoad()) {
                    adViewCallback.adViewDidFailLoading(null, new Exception());
                } else {
                    interstitialAd.loadAd(new AdRequest());
                }
            }
        });
    }

    private AdListener adListener = new AdListener() {
        @Override
        public void onReceiveAd(com.google.ads.Ad ad) {
            LOGGER.d("onReceiveAd");
            // Order: impression ping, show, controller told of the load, then view ping.
            mediationReporter.reportImpression(activity, adConfiguration, mediationConfig.getDeliveryID());
            interstitialAd.show();
            adViewCallback.adViewDidLoad(AdmobInterstitialView.this);
            mediationReporter.reportView(activity, adConfiguration, mediationConfig.getDeliveryID());
        }

        @Override
        public void onFailedToReceiveAd(com.google.ads.Ad ad, AdRequest.ErrorCode error) {
            LOGGER.d("onFailedToReceiveAd: " + error);
            mediationReporter.reportError(activity, adConfiguration, mediationConfig.getDeliveryID());
            // The failed view is passed as null here too, and the AdMob error code survives only
            // in the message.
            adViewCallback.adViewDidFailLoading(null, new Exception("Failed to load AdMob interstitial: " + error));
        }

        @Override
        public void onPresentScreen(com.google.ads.Ad ad) {
            LOGGER.d("onPresentScreen");
        }

        @Override
        public void onDismissScreen(com.google.ads.Ad ad) {
            LOGGER.d("onDismissScreen");
            // Closing the AdMob screen is reported as an interstitial dismissal, with no view
            // passed.
            adViewCallback.onInterstitialDismiss(null);
        }

        @Override
        public void onLeaveApplication(com.google.ads.Ad ad) {
            LOGGER.d("onLeaveApplication");
            // Leaving the app from the ad is passed through unchanged.
            adViewCallback.onLeave();
        }
    };

    @Override
    public Integer getRefreshInterval() {
        // Never refreshed by interval, like the other interstitials; refresh() does nothing.
        return 0;
    }

    @Override
    public boolean isViewable() {
        // Always viewable and stoppable. The setter and position hooks ignore their input.
        return true;
    }

    @Override
    public void setViewable(boolean viewable) {
    }

    @Override
    public Ad getMediationConfig() {
        return mediationConfig;
    }

    @Override
    public void setAdViewCallback(AdViewCallback adViewCallback) {
        this.adViewCallback = adViewCallback;
    }

    @Override
    public AdViewCallback getAdViewCallback() {
        return adViewCallback;
    }

    @Override
    public void refresh(Ad mediationConfig) {
    }

    @Override
    public boolean canStop() {
        return true;
    }

    @Override
    public void onContainerPositionChanged(int x, int y, int width, int height) {
    }

    @Override
    public AdAnimation getAdAnimation() {
        // No animation is offered, since nothing here is a view.
        return null;
    }

    @Override
    public AdStatus getAdStatus() {
        // Status is fixed at SUCCESS, so failures travel only through adViewDidFailLoading.
        return AdStatus.SUCCESS;
    }

    @Override
    public void onAddedToParent(ViewGroup parent) {
    }

    @Override
    public void onRemovedFromAdContainer() {
    }

    @Override
    public void setClickingEnabled(boolean enabled) {
    }

    @Override
    public void setExpandingEnabled(boolean enabled) {
    }

    @Override
    public AdType getAdType() {
        return AdType.MEDIATION;
    }
}
