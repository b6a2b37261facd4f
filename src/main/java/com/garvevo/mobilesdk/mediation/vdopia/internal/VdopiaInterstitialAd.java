/*
 * Adapts Vdopia's in-app ads to the SDK's AdView interface. Construction initialises the Vdopia
 * kernel and registers this instance's listener on the UI thread. loadContent then sets
 * waitingForAd and asks Vdopia to play an in-app ad. The two flags form a sequence: waiting lasts
 * until noInApp (a failure) or interstitialWillShow (a success that moves to showing), and showing
 * lasts until interstitialDidDismiss. Banner and pre-app events are ignored, and the listener is
 * unregistered when the ad leaves its container.
 */
package com.garvevo.mobilesdk.mediation.vdopia.internal;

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
import com.vdopia.client.android.VDO;
import com.vdopia.client.android.VDOAdObject;
import com.vdopia.client.android.VDOBannerView;

/**
 * Internal class used to display Vdopia in-app (interstitial) ads. It is not a view: Vdopia shows
 * the ad itself, and this wrapper turns the in-app events into AdViewCallback calls and reporter
 * pings.
 */
public class VdopiaInterstitialAd implements AdView {

    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(VdopiaInterstitialAd.class);

    private Activity activity;
    private AdViewCallback adViewCallback;
    private MediationReporter reporter;
    private BaseAdConfiguration adConfiguration;
    private Ad mediationConfig;
    /**
     * The kernel listener gets the in-app events of every Vdopia ad, so only an instance that is
     * waiting for its own ad, or showing it, handles them.
     */
    private boolean waitingForAd = false;
    /**
     * Set when this instance's ad is about to show and cleared on dismissal, so only that instance
     * reports the dismissal.
     */
    private boolean showing = false;

    public VdopiaInterstitialAd(final Activity activity, final BaseAdConfiguration adConfiguration,
                                final Ad mediationConfig, NetworkMonitor networkMonitor) {
        // runOnUiThread runs the block at once when the constructor is already on the UI thread,
        // and posts it otherwise.
        activity.runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                VdopiaKernel.init(activity, adConfiguration.getVdopiaConfiguration());
                VdopiaKernel.getInstance().registerAdEventListener(adEventListener);
            }
        });

        reporter = new MediationReporter(networkMonitor, MediationPartnerId.VDOPIA.getPartnerName());
        this.activity = activity;
        this.adConfiguration = adConfiguration;
        this.mediationConfig = mediationConfig;
    }

    @Override
    public void loadContent(int containerHashcode) {
        // Test path: with failLoad set, failure is reported at once and no ad is requested.
        if (adConfiguration.getVdopiaConfiguration().isFailLoad()) {
            // Unlike the normal path, this runs on the caller's thread, passes no view and sends
            // no error ping.
            adViewCallback.adViewDidFailLoading(null, new Exception());
        } else {
            activity.runOnUiThread(new SafeRunnable() {
                @Override
                public void safeRun() {
                    // Set just before the request so the next in-app outcome is accepted by this
                    // instance.
                    waitingForAd = true;
                    VDO.playInApp(activity);
                }
            });
        }
    }

    @Override
    public Ad getMediationConfig() {
        return mediationConfig;
    }

    @Override
    public AdStatus getAdStatus() {
        return AdStatus.SUCCESS;
    }

    @Override
    public AdAnimation getAdAnimation() {
        // Animation and refresh interval come from the delivery given at construction, because
        // refresh never replaces it.
        return mediationConfig.getAnimation();
    }

    @Override
    public Integer getRefreshInterval() {
        return mediationConfig.getRefreshInterval();
    }

    @Override
    public boolean canStop() {
        return true;
    }

    @Override
    public boolean isViewable() {
        return true;
    }

    @Override
    public void setViewable(boolean viewable) {
    }

    @Override
    public AdType getAdType() {
        return AdType.MEDIATION;
    }

    @Override
    public void setClickingEnabled(boolean enabled) {
    }

    @Override
    public void setExpandingEnabled(boolean enabled) {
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
    public void onContainerPositionChanged(int left, int top, int width, int height) {
    }

    @Override
    public void onAddedToParent(ViewGroup parent) {
    }

    @Override
    public void onRemovedFromAdContainer() {
        // The check avoids touching the kernel when its posted initialisation has not run yet.
        if (VdopiaKernel.isInitialized()) {
            VdopiaKernel.getInstance().removeAdEventListener(adEventListener);
        }
    }

    @Override
    public void refresh(Ad mediationConfig) {
    }

    private VDO.AdEventListener adEventListener = new VDO.AdEventListener() {
        // Pre-app, played and banner events are ignored; only in-app availability, show and
        // dismiss drive the callbacks.
        @Override
        public void playedPreApp(VDOAdObject adObject) {
        }

        @Override
        public void playedInApp(VDOAdObject adObject) {
        }

        @Override
        public void noPreApp(VDOAdObject adObject) {
        }

        @Override
        public void noInApp(VDOAdObject adObject) {
            // Clearing waitingForAd accepts only one outcome per load, so a repeated noInApp or
            // interstitialWillShow does nothing until the next loadContent.
            if (waitingForAd) {
                LOGGER.d("noInApp");
                waitingForAd = false;
                reporter.reportError(activity, adConfiguration, mediationConfig.getDeliveryID());
                adViewCallback.adViewDidFailLoading(null, new Exception("No Vdopia in-app ad available."));
            }
        }

        @Override
        public void interstitialWillShow(VDOAdObject adObject) {
            if (waitingForAd) {
                LOGGER.d("interstitialWillShow");
                waitingForAd = false;
                // Moves from waiting to showing so the later dismissal is accepted.
                showing = true;
                reporter.reportImpression(activity, adConfiguration, mediationConfig.getDeliveryID());
                adViewCallback.adViewDidLoad(VdopiaInterstitialAd.this);
                reporter.reportView(activity, adConfiguration, mediationConfig.getDeliveryID());
            }
        }

        @Override
        public void interstitialDidDismiss(VDOAdObject adObject) {
            if (showing) {
                LOGGER.d("interstitialDidDismiss");
                showing = false;
                // Dismissal passes no view. Clearing showing first means it is reported once per
                // shown ad.
                adViewCallback.onInterstitialDismiss(null);
            }
        }

        @Override
        public void noBanner(VDOBannerView bannerView) {
        }

        @Override
        public void displayedBanner(VDOBannerView bannerView) {
        }

        @Override
        public void bannerTapStarted(VDOBannerView bannerView) {
        }

        @Override
        public void bannerTapEnded(VDOBannerView bannerView) {
        }
    };
}
