/*
 * Adapts a Millennial banner to the SDK's AdView contract by extending MMAdView itself, so the
 * wrapper is also the view the container shows. loadContent attaches a private listener and
 * requests an ad on the activity's UI thread. The listener turns Millennial callbacks into
 * impression, view and error reports through a MediationReporter, and into AdViewCallback events.
 * Two flags shared by refresh and the listener decide which returns are reported.
 * setAdViewCallback must be called before any ad callback arrives, since every listener path uses
 * the callback without a null check.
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

public class MillennialAdView extends MMAdView implements AdView {
    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(MillennialAdView.class);

    private Ad mediationConfig;
    private AdViewCallback adViewCallback;
    private MediationReporter mediationReporter;
    private Activity activity;
    private BaseAdConfiguration adConfiguration;
    /**
     * Set by the first MMAdReturned and never cleared, so every later return counts only if a
     * refresh asked for it.
     */
    private boolean isLoaded = false;
    /**
     * Set by refresh and cleared by the next MMAdReturned that follows an earlier load, so each
     * refresh yields at most one extra impression and view report.
     */
    private boolean isRefreshed = false;

    public MillennialAdView(Activity activity, BaseAdConfiguration baseAdConfiguration, Ad mediationConfig, NetworkMonitor networkMonitor) {
        // Apid, ad type and meta values come from the Millennial configuration; the SDK's refresh
        // argument is -1 here, while the controller reads its interval from getRefreshInterval
        // instead.
        super(activity, baseAdConfiguration.getMillennialConfiguration().getApid(),
                baseAdConfiguration.getMillennialConfiguration().getAdType(), -1, baseAdConfiguration.getMillennialConfiguration().getMetaValues());
        setId(1897808289);
        this.activity = activity;
        // One reporter, tagged with the Millennial partner name, serves every listener callback of
        // this view.
        this.mediationReporter = new MediationReporter(networkMonitor, MediationPartnerId.MILLENNIAL.getPartnerName());
        this.adConfiguration = baseAdConfiguration;
        this.mediationConfig = mediationConfig;
    }

    @Override
    public void loadContent(final int containerHashcode) {
        // Listener setup and the ad request run on the UI thread of the hosting activity; the
        // container hash code is not used.
        activity.runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                // The listener is attached before callForAd so the return or failure of this first
                // request reaches it.
                setListener(mmAdListener);
                MillennialAdView.this.callForAd();
            }
        });
    }

    /**
     * Holds all Millennial callbacks for this view; it reads the current mediationConfig at call
     * time, so reports after a refresh carry the new delivery ID.
     */
    private MMAdView.MMAdListener mmAdListener = new MMAdView.MMAdListener() {
        private static final String MILLENIAL_EXPANDED_ACTIVITY = "com.millennialmedia.android.MMAdViewOverlayActivity";

        /**
         * Notifies the listener that the ad has been returned.
         */
        @Override
        public void MMAdReturned(final MMAdView mmAdView) {
            LOGGER.d("MMAdReturned");
            // Millennial may report a returned ad more than once for one view; the flag makes the
            // impression, load and view reports fire only for the first return. A refreshed (kept)
            // ad is reported once more, without a load callback: the controller's keep has
            // already counted it.
            if (!isLoaded) {
                isLoaded = true;
                // With the fail-load flag on, a returned ad becomes a load failure with no
                // impression or view report; isLoaded is already set, so a later return is not
                // taken as a first load.
                if (adConfiguration.getMillennialConfiguration().isFailLoad()) {
                    adViewCallback.adViewDidFailLoading(MillennialAdView.this, new Exception());
                } else {
                    // Impression is reported before the load callback and the view report after
                    // it.
                    mediationReporter.reportImpression(getContext(), adConfiguration, mediationConfig.getDeliveryID());
                    adViewCallback.adViewDidLoad(MillennialAdView.this);
                    mediationReporter.reportView(getContext(), adConfiguration, mediationConfig.getDeliveryID());
                }
            } else if (isRefreshed) {
                isRefreshed = false;
                mediationReporter.reportImpression(getContext(), adConfiguration, mediationConfig.getDeliveryID());
                mediationReporter.reportView(getContext(), adConfiguration, mediationConfig.getDeliveryID());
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
            LOGGER.d("MMAdOverlayLaunched");
        }

        /**
         * Notifies the listener that the ad attempt failed.
         */
        public void MMAdFailed(final MMAdView mmAdView) {
            LOGGER.d("MMAdFailed");
            // No flag is checked here, so each failure, including one after a refresh, reports an
            // error and a fail callback.
            mediationReporter.reportError(getContext(), adConfiguration, mediationConfig.getDeliveryID());
            adViewCallback.adViewDidFailLoading(MillennialAdView.this, new Exception());
        }

        /**
         * Notifies the listener that the ad was clicked to open an overlay.
         */
        public void MMAdClickedToOverlay(final MMAdView mmAdView) {
            LOGGER.d("MMAdClickedToOverlay");
            // The finish listener is registered before adViewDidExpand; close is reported only
            // when an activity of the overlay class finishes.
            ActivityFinishReporter activityFinishedTask = new ActivityFinishReporter(activity);
            activityFinishedTask.listenForFinish(MILLENIAL_EXPANDED_ACTIVITY, new ActivityFinishReporter.OnActivityFinishedListener() {
                @Override
                public void finished() {
                    adViewCallback.adViewDidClose(MillennialAdView.this);
                }
            });
            adViewCallback.adViewDidExpand(MillennialAdView.this);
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
        // Comes from the current mediation config, so after refresh it is the new ad's interval.
        return mediationConfig.getRefreshInterval();
    }

    @Override
    public boolean isViewable() {
        // Always true; setViewable below ignores its argument.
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

    @Override
    public void refresh(final Ad mediationConfig) {
        // Replacing the config first makes later delivery IDs, interval and animation come from
        // the new ad; callForAd runs on the caller's thread here, whereas loadContent posts it to
        // the UI thread.
        this.mediationConfig = mediationConfig;
        isRefreshed = true;
        this.callForAd();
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
        return mediationConfig.getAnimation();
    }

    @Override
    public AdStatus getAdStatus() {
        // Always SUCCESS, whatever the load outcome; failures travel only through the callback.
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
