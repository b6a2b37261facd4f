/*
 * Shows a Rubicon (MBS) banner inside a RelativeLayout as one mediated ad. loadContent builds the
 * MBS view on the UI thread when there is none or it was destroyed, then requests an ad with the
 * request held in the Rubicon configuration. The MBS listener turns received, failed and
 * full-screen events into AdViewCallback calls and into impression, view and error reports through
 * MediationReporter. A static set shared by every instance holds the live views, and building a
 * new MBS view first destroys every registered instance, this one included. After a build, only
 * the instance that did the build is registered.
 */
package com.garvevo.mobilesdk.mediation.rubicon.internal;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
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
import com.mobsmith.sdk.MBSAdView;
import com.mobsmith.sdk.MBSAdViewListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Internal class used to build, configure and access Rubicon ads.
 */
public class RubiconAdView extends RelativeLayout implements AdView {

    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(RubiconAdView.class);

    /**
     * Shared across instances. It is a CopyOnWriteArraySet, so destroy() can remove entries while
     * destroyOtherMBSViews is iterating: the loop walks a snapshot and never sees the change.
     */
    private static Set<RubiconAdView> rubiconAdViews =
            new CopyOnWriteArraySet<RubiconAdView>();

    private Activity activity;
    private BaseAdConfiguration adConfiguration;
    private Ad mediationConfig;
    private AdViewCallback adViewCallback;
    private MediationReporter mediationReporter;
    /**
     * Cleared before each request and set on a received ad, so adViewDidLoad fires once per
     * request even if MBS reports more than one receipt. Impression and view are still reported on
     * every receipt.
     */
    private boolean isLoaded = false;
    /**
     * Set by destroy() and cleared only by initMBSView. It makes repeated destroy() calls do
     * nothing, and it tells loadContent and refresh to rebuild the view.
     */
    private boolean isDestroyed = false;
    private MBSAdView mbsAdView;

    public RubiconAdView(Activity activity, BaseAdConfiguration adConfiguration,
            Ad mediationConfig, final NetworkMonitor networkMonitor) {
        super(activity);

        this.activity = activity;
        this.mediationReporter =
                new MediationReporter(networkMonitor,
                        MediationPartnerId.RUBICON.getPartnerName());
        this.adConfiguration = adConfiguration;
        this.mediationConfig = mediationConfig;
    }

    @Override
    public Ad getMediationConfig() {
        return mediationConfig;
    }

    @Override
    public AdStatus getAdStatus() {
        // Always SUCCESS, whatever happened; the real outcome is reported through adViewCallback.
        return AdStatus.SUCCESS;
    }

    @Override
    public AdAnimation getAdAnimation() {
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
    public void loadContent(int containerHashcode) {
        // Runs on the UI thread because the MBS view is created, added and asked for an ad here.
        // The view is built on the first load, and again once it has been destroyed.
        activity.runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                if (mbsAdView == null || isDestroyed) {
                    initMBSView();
                }
                requestAd();
            }
        });
    }

    private void requestAd() {
        // Reset first so the next onAdReceived for this request counts as the first load.
        isLoaded = false;

        // A false return from requestMBSAd is treated as an immediate failure, the same way as a
        // later onAdFailed.
        if (!mbsAdView.requestMBSAd(
                adConfiguration.getRubiconConfiguration().getMBSAdRequest())) {
            notifyError();
        }
    }

    private void notifyError() {
        // The callback gets an exception with no message. The error report uses the delivery ID
        // that is current at that moment, which refresh may have replaced.
        adViewCallback.adViewDidFailLoading(this, new Exception());
        mediationReporter.reportError(getContext(), adConfiguration,
                mediationConfig.getDeliveryID());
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
        // Removal tears down the MBS view. Because isDestroyed is then true, a later loadContent
        // or refresh builds a new one.
        destroy();
    }

    @Override
    public void refresh(Ad mediationConfig) {
        // Swaps in the new delivery config before requesting, so later impression and view reports
        // use its delivery ID. Unlike loadContent, this does not switch to the UI thread and needs
        // mbsAdView to exist already; a destroyed one is rebuilt through loadContent.
        this.mediationConfig = mediationConfig;
        if (isDestroyed) {
            loadContent(0);
        } else {
            requestAd();
        }
    }

    /*
    MBS Methods
     */

    private void initMBSView() {
        // This runs destroy() on every registered instance, including this one if it is still
        // registered. That is why isDestroyed is cleared only after the new view exists.
        destroyOtherMBSViews();
        // Detaches the old MBS view so the layout never holds two of them.
        removeView(mbsAdView);
        mbsAdView = new MBSAdView(getContext(), mbsAdViewListener);
        isDestroyed = false;

        // The adview needs to be 50dp high.
        DisplayMetrics outMetrics = new DisplayMetrics();
        // The cast holds because the constructor passed an Activity to super, and that Activity
        // becomes the view's context.
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        // Converts 50 dp to pixels, and the cast drops the fraction. For example, density 2.0
        // gives 100 px, and density 2.625 gives 131.25, which becomes 131.
        int height = (int) (50 * density);
        int width = RelativeLayout.LayoutParams.MATCH_PARENT;
        RelativeLayout.LayoutParams mbsRLParams =
                new RelativeLayout.LayoutParams(width, height);
        mbsRLParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        addView(mbsAdView, mbsRLParams);
        // Registering here means the next initMBSView on any instance destroys this view.
        rubiconAdViews.add(this);
    }

    private void destroyOtherMBSViews(){
        // The emptiness check is only a shortcut, since a loop over an empty set does nothing.
        if (!rubiconAdViews.isEmpty()){
            for (RubiconAdView rubiconAdView: rubiconAdViews) {
                LOGGER.d("Destroying other rubicon adviews.");
                rubiconAdView.destroy();
            }
        }
    }

    private void destroy() {
        // This guard lets dismissal, removal from the container and other instances' builds all
        // call destroy() without tearing down the same MBS view twice.
        if (!isDestroyed) {
            LOGGER.d("Destroying the adview: " + mbsAdView.hashCode());
            mbsAdView.mbsAdViewDestroy();
            rubiconAdViews.remove(this);
            isDestroyed = true;
        }
    }

    private MBSAdViewListener mbsAdViewListener = new MBSAdViewListener() {
        @Override
        public void onAdStateChangeEvent(MBSAdView mbsAdView, MBSAdViewEvent mbsAdViewEvent) {
            LOGGER.d("MBSAdViewListener.onAdStateChangeEvent - " + mbsAdViewEvent.name());
            switch (mbsAdViewEvent) {
                // After a full-screen ad closes, the view is destroyed, so the next loadContent or
                // refresh has to rebuild it.
                case FULL_SCREEN_AD_DISMISSED:
                    adViewCallback.adViewDidClose(RubiconAdView.this);
                    destroy();
                    break;
                case FULL_SCREEN_AD_DISPLAYED:
                    adViewCallback.adViewDidExpand(RubiconAdView.this);
                    break;
            }
        }

        @Override
        public void onAdRequested(MBSAdView mbsAdView, String url, boolean success) {
            LOGGER.d("MBSAdViewListener.onAdRequested - URL: " + url + ", success: " + success);
        }

        @Override
        public void onAdReceived(MBSAdView mbsAdView) {
            // Testing switch: a received ad is reported as a failure, with no impression or view.
            // isLoaded is set so that, if the flag is cleared before another receipt without a new
            // request, adViewDidLoad is not fired.
            if (adConfiguration.getRubiconConfiguration().isFailLoad()) {
                isLoaded = true;
                adViewCallback.adViewDidFailLoading(RubiconAdView.this,
                        new Exception("Failed to load AdMob ad."));
            } else {
                LOGGER.d("MBSAdViewListener.onAdReceived");
                // The impression is reported before the load callback and the view after it, both
                // against the current delivery ID.
                mediationReporter.reportImpression(getContext(), adConfiguration,
                        mediationConfig.getDeliveryID());
                if (!isLoaded) {
                    adViewCallback.adViewDidLoad(RubiconAdView.this);
                }
                mediationReporter.reportView(getContext(), adConfiguration,
                        mediationConfig.getDeliveryID());
                isLoaded = true;
            }
        }

        @Override
        public void onAdFailed(MBSAdView mbsAdView) {
            LOGGER.d("MBSAdViewListener.onAdFailed");
            // An MBS load failure takes the same path as a request that requestMBSAd rejects.
            notifyError();
        }
    };

}
