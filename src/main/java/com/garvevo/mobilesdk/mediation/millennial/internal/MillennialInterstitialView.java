/*
 * Adapts a Millennial full-screen ad to the SDK's AdView contract by wrapping an MMAdView instead
 * of extending it, so this object is not itself a view. loadContent either fails at once, when the
 * configuration's fail-load flag is set, or requests an ad on the activity's UI thread. The
 * listener acts only on callbacks from the wrapped MMAdView; it reports impression and view on
 * return, an error on failure, and a dismiss when the overlay activity finishes. refresh does
 * nothing, and the refresh interval reported to the controller is 0. setAdViewCallback must come
 * before loadContent, since both paths use the callback without a null check.
 */
package com.garvevo.mobilesdk.mediation.millennial.internal;

import android.app.Activity;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.mediation.ActivityFinishReporter;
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
import com.millennialmedia.android.MMAdView;

public class MillennialInterstitialView implements AdView {
    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(MillennialInterstitialView.class);
    /**
     * Class name of the overlay activity whose finish marks the interstitial as dismissed.
     */
    private static final String MILLENNIAL_INTERSTITIAL_ACTIVITY = "com.millennialmedia.android.MMAdViewOverlayActivity";
    private Ad mediationConfig;
    private AdViewCallback adViewCallback;
    private MediationReporter mediationReporter;
    private Activity activity;
    private MMAdView mmAdView;
    private BaseAdConfiguration adConfiguration;

    public MillennialInterstitialView(Activity activity, BaseAdConfiguration baseAdConfiguration, Ad mediationConfig, NetworkMonitor networkMonitor) {
        // The transition type string selects the full-screen ad; the mediation config's refresh
        // interval goes to the SDK, while getRefreshInterval reports 0 to the controller.
        this.mmAdView = new MMAdView(activity, baseAdConfiguration.getMillennialConfiguration().getApid(),
                "MMFullScreenAdTransition", mediationConfig.getRefreshInterval(), baseAdConfiguration.getMillennialConfiguration().getMetaValues());
        this.mmAdView.setId(1897808289);
        this.activity = activity;
        this.mediationReporter = new MediationReporter(networkMonitor, MediationPartnerId.MILLENNIAL.getPartnerName());
        this.adConfiguration = baseAdConfiguration;
        this.mediationConfig = mediationConfig;
    }

    @Override
    public void loadContent(final int containerHashcode) {
        activity.runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                mmAdView.setListener(mmAdListener);
                // The fail-load flag is checked before any request, so no ad is fetched and no
                // error is reported, only the fail callback with a null view.
                if (adConfiguration.getMillennialConfiguration().isFailLoad()) {
                    adViewCallback.adViewDidFailLoading(null, new Exception());
                } else {
                    mmAdView.callForAd();
                }
            }
        });
    }

    private MMAdView.MMAdListener mmAdListener = new MMAdView.MMAdListener() {
        @Override
        public void MMAdReturned(final MMAdView mmAdView) {
            // The parameter shadows the field, so the wrapped view is reached through the outer
            // instance; callbacks for any other MMAdView are ignored.
            if (mmAdView == MillennialInterstitialView.this.mmAdView) {
                LOGGER.d("MMAdReturned");
                // No once-only flag guards this, so each return from the wrapped view reports an
                // impression, a load and a view.
                mediationReporter.reportImpression(activity, adConfiguration, mediationConfig.getDeliveryID());
                adViewCallback.adViewDidLoad(MillennialInterstitialView.this);
                mediationReporter.reportView(activity, adConfiguration, mediationConfig.getDeliveryID());
            }
        }

        /**
         * Notifies the listener that the ad request is caching.
         */
        public void MMAdRequestIsCaching(final MMAdView mmAdView) {
            LOGGER.d("MMAdRequestIsCaching");
        }

        /**
         * Notifies the listener that the ad overlay has been launched.
         */
        public void MMAdOverlayLaunched(final MMAdView mmAdView) {
            if (mmAdView == MillennialInterstitialView.this.mmAdView) {
                LOGGER.d("MMAdOverlayLaunched");
                // Watching starts when the overlay launches, not on a click, so the dismiss
                // callback fires once that overlay activity finishes.
                ActivityFinishReporter activityFinishedTask = new ActivityFinishReporter(activity);
                activityFinishedTask.listenForFinish(MILLENNIAL_INTERSTITIAL_ACTIVITY, new ActivityFinishReporter.OnActivityFinishedListener() {
                    @Override
                    public void finished() {
                        // Null is passed because the wrapper has no view to hand back.
                        adViewCallback.onInterstitialDismiss(null);
                    }
                });
            }
        }

        /**
         * Notifies the listener that the ad attempt failed.
         */
        public void MMAdFailed(final MMAdView mmAdView) {
            if (mmAdView == MillennialInterstitialView.this.mmAdView) {
                LOGGER.d("MMAdFailed");
                // As with the forced failure, the failed view is passed as null, since the wrapper
                // is not a view.
                mediationReporter.reportError(activity, adConfiguration, mediationConfig.getDeliveryID());
                adViewCallback.adViewDidFailLoading(null, new Exception());
            }
        }

        /**
         * Notifies the listener that the ad was clicked to open an overlay.
         */
        public void MMAdClickedToOverlay(final MMAdView mmAdView) {
            LOGGER.d("MMAdClickedToOverlay");
        }

        /**
         * Notifies the listener that the ad was clicked to open a browser.
         */
        public void MMAdClickedToNewBrowser(final MMAdView mmAdView) {
            LOGGER.d("MMAdClickedToNewBrowser");
        }

        /**
         * Notifies the listener that the caching has completed.
         */
        public void MMAdCachingCompleted(final MMAdView mmAdView, final boolean success) {
            LOGGER.d("MMAdCachingCompleted");
        }
    };

    @Override
    public Integer getRefreshInterval() {
        // Always 0, whatever interval the wrapped MMAdView was built with.
        return 0;
    }

    @Override
    public boolean isViewable() {
        return true;
    }

    @Override
    public void setViewable(final boolean isViewable) {
    }

    @Override
    public Ad getMediationConfig() {
        return mediationConfig;
    }

    @Override
    public void setAdViewCallback(final AdViewCallback adViewCallback) {
        this.adViewCallback = adViewCallback;
    }

    @Override
    public AdViewCallback getAdViewCallback() {
        return adViewCallback;
    }

    /**
     * Does nothing: the config is not replaced and no new ad is requested.
     */
    @Override
    public void refresh(final Ad mediationConfig) {
    }

    @Override
    public boolean canStop() {
        return true;
    }

    @Override
    public void onContainerPositionChanged(final int x, final int y, final int width, final int height) {
    }

    @Override
    public AdAnimation getAdAnimation() {
        // No animation, unlike the banner view, which takes one from its mediation config.
        return null;
    }

    @Override
    public AdStatus getAdStatus() {
        // Always SUCCESS; load failures are signalled only through the callback.
        return AdStatus.SUCCESS;
    }

    @Override
    public void onAddedToParent(ViewGroup parent) {
    }

    @Override
    public void onRemovedFromAdContainer() {
    }

    @Override
    public void setClickingEnabled(boolean isEnabled) {
    }

    @Override
    public void setExpandingEnabled(boolean isEnabled) {
    }

    @Override
    public AdType getAdType() {
        return AdType.MEDIATION;
    }
}
