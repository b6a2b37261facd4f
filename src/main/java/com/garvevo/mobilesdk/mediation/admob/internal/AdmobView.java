/*
 * Wraps an AdMob banner in a RelativeLayout so it can sit in an ad container and be refreshed in
 * place. The banner is created once, centred, and reused: loadContent and refresh both ask it for
 * a new ad on the UI thread. Its listener drives the AdViewCallback and the MediationReporter. The
 * first result goes to the controller as success or failure, while later results from refreshes
 * only ping the reporter. AdMob's full-screen present and dismiss map to adViewDidExpand and
 * adViewDidClose, and the banner is destroyed when this view leaves its container.
 */
package com.garvevo.mobilesdk.mediation.admob.internal;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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
import com.google.ads.AdSize;

/**
 * Internal class used to display AdMob banner ads. It holds the AdMob banner and turns its
 * listener events into AdViewCallback calls and reporter pings.
 */
public class AdmobView extends RelativeLayout implements AdView {

    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(AdmobView.class);

    private Activity activity;
    private com.google.ads.AdView admobAdView;
    private AdViewCallback adViewCallback;
    private MediationReporter mediationReporter;
    private BaseAdConfiguration adConfiguration;
    private Ad mediationConfig;
    /**
     * adViewDidLoad fires only for the first received ad; a refresh (keep) only reports the new
     * delivery.
     */
    private boolean isLoaded = false;

    public AdmobView(Activity activity, BaseAdConfiguration adConfiguration, Ad mediationConfig, NetworkMonitor networkMonitor) {
        super(activity);
        this.activity = activity;
        this.adConfiguration = adConfiguration;
        this.mediationConfig = mediationConfig;
        this.mediationReporter = new MediationReporter(networkMonitor, MediationPartnerId.ADMOB.getPartnerName());

        // AdSize.BANNER fixes the size, and the ad unit id comes from the AdMob configuration.
        admobAdView = new com.google.ads.AdView(activity, AdSize.BANNER, adConfiguration.getAdmobConfiguration().getAdUnitId());
        // WRAP_CONTENT with CENTER_IN_PARENT keeps the banner centred when this layout is larger
        // than the ad.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(admobAdView, lp);
    }

    @Override
    public void loadContent(int containerHashcode) {
        activity.runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                // The listener is registered before the first request so the first result reaches
                // it.
                admobAdView.setAdListener(adListener);
                admobAdView.loadAd(new AdRequest());
            }
        });
    }

    private AdListener adListener = new AdListener() {
        @Override
        public void onReceiveAd(com.google.ads.Ad ad) {
            LOGGER.d("onReceiveAd");
            // Test path: the ad arrived, but failure is reported.
            if (adConfiguration.getAdmobConfiguration().isFailLoad()) {
                // Setting isLoaded here also stops a later onFailedToReceiveAd from reporting a
                // second failure.
                isLoaded = true;
                adViewCallback.adViewDidFailLoading(AdmobView.this, new Exception("Failed to load AdMob ad."));
            } else {
                // Impression ping, then adViewDidLoad for the first ad only, then view ping.
                // Refreshed ads still produce both pings under the delivery id set by refresh.
                mediationReporter.reportImpression(getContext(), adConfiguration, mediationConfig.getDeliveryID());
                if (!isLoaded) {
                    isLoaded = true;
                    adViewCallback.adViewDidLoad(AdmobView.this);
                }
                mediationReporter.reportView(getContext(), adConfiguration, mediationConfig.getDeliveryID());
            }
        }

        @Override
        public void onFailedToReceiveAd(com.google.ads.Ad ad, AdRequest.ErrorCode error) {
            LOGGER.d("onFailedToReceiveAd: " + error);
            // The error ping goes out on every failure, including failed refreshes.
            mediationReporter.reportError(getContext(), adConfiguration, mediationConfig.getDeliveryID());
            // A failed refresh leaves the ad already on screen in place.
            if (!isLoaded) {
                adViewCallback.adViewDidFailLoading(AdmobView.this, new Exception("Failed to load AdMob ad: " + error));
            }
        }

        @Override
        public void onPresentScreen(com.google.ads.Ad ad) {
            LOGGER.d("onPresentScreen");
            // AdMob's full-screen content is reported as an expansion and its dismissal as a
            // close, so the two always come as a pair.
            adViewCallback.adViewDidExpand(AdmobView.this);
        }

        @Override
        public void onDismissScreen(com.google.ads.Ad ad) {
            LOGGER.d("onDismissScreen");
            adViewCallback.adViewDidClose(AdmobView.this);
        }

        @Override
        public void onLeaveApplication(com.google.ads.Ad ad) {
            LOGGER.d("onLeaveApplication");
            adViewCallback.onLeave();
        }
    };

    @Override
    public void refresh(final Ad mediationConfig) {
        // The new delivery is stored before the request, so the next received ad's pings, the
        // refresh interval and the animation all use it.
        this.mediationConfig = mediationConfig;
        activity.runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                // Reuses the listener registered by loadContent.
                admobAdView.loadAd(new AdRequest());
            }
        });
    }

    @Override
    public void onRemovedFromAdContainer() {
        // Releases the AdMob banner when the view leaves its container.
        admobAdView.destroy();
    }

    @Override
    public Integer getRefreshInterval() {
        // Read from the current delivery, so each refresh can change the next interval.
        return mediationConfig.getRefreshInterval();
    }

    @Override
    public boolean isViewable() {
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
    public boolean canStop() {
        return true;
    }

    @Override
    public void onContainerPositionChanged(int x, int y, int width, int height) {
    }

    @Override
    public AdAnimation getAdAnimation() {
        return mediationConfig.getAnimation();
    }

    @Override
    public AdStatus getAdStatus() {
        return AdStatus.SUCCESS;
    }

    @Override
    public void onAddedToParent(ViewGroup parent) {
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
