/*
 * Shows a Vdopia banner inside a RelativeLayout as one mediated ad. Construction initialises the
 * VdopiaKernel singleton on the UI thread and registers this instance's listener on it.
 * loadContent puts the wrapper in a dummy layout when it has no parent, creates a new banner, and
 * adds it to the layout one second later from a background thread. The listener ignores events for
 * any banner but the current one. It retries noBanner up to three times before reporting failure,
 * and on display it takes the wrapper out of the dummy layout, signals the load and reports an
 * impression and a view.
 */
package com.garvevo.mobilesdk.mediation.vdopia.internal;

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
import com.vdopia.client.android.VDO;
import com.vdopia.client.android.VDOAdObject;
import com.vdopia.client.android.VDOBannerView;

/**
 * Internal class used to display banner Vdopia ads.
 */
public class VdopiaBannerAd extends RelativeLayout implements AdView {

    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(VdopiaBannerAd.class);
    /**
     * With the post-increment test retryCount++ < 3, the counts 0, 1 and 2 lead to a retry. The
     * fourth noBanner event, seen with count 3, reports failure.
     */
    private static final int MAX_RETRY_COUNT = 3;

    private int retryCount;
    private Activity activity;
    private VDOBannerView banner;
    private AdViewCallback adViewCallback;
    private MediationReporter reporter;
    private BaseAdConfiguration adConfiguration;
    private Ad mediationConfig;

    public VdopiaBannerAd(final Activity activity, final BaseAdConfiguration adConfiguration,
                          final Ad mediationConfig, NetworkMonitor networkMonitor) {
        super(activity);
        // The wrapper fills its parent.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);

        // If the constructor runs on the UI thread, runOnUiThread runs this at once. Otherwise it
        // is queued, so the kernel may not be initialised when the constructor returns.
        activity.runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                // The kernel is shared by every instance, and each instance registers its own
                // listener on it.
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
    public Ad getMediationConfig() {
        return mediationConfig;
    }

    @Override
    public AdStatus getAdStatus() {
        return AdStatus.SUCCESS;
    }

    @Override
    public AdAnimation getAdAnimation() {
        return this.mediationConfig.getAnimation();
    }

    @Override
    public Integer getRefreshInterval() {
        return this.mediationConfig.getRefreshInterval();
    }

    @Override
    public boolean canStop() {
        return true;
    }

    @Override
    public void loadContent(int containerHashcode) {
        // Testing switch: fail at once, without touching the UI thread or creating a banner.
        if (!adConfiguration.getVdopiaConfiguration().isFailLoad()) {
            activity.runOnUiThread(new SafeRunnable() {
                @Override
                public void safeRun() {
                    // Attach banner view to its parent.
                    if (getParent() == null) {
                        // The displayedBanner path, and noBanner once retries run out, take the
                        // wrapper back out of the dummy layout.
                        adViewCallback.addViewToDummyLayout(VdopiaBannerAd.this);
                    }

                    // Load Vdopia banner.
                    banner = new VDOBannerView(activity, "320X48", 0);
                    // Each load replaces banner, so events from earlier banner views fail the
                    // identity checks in the listener.
                    loadBanner();
                }
            });
        } else {
            adViewCallback.adViewDidFailLoading(this, new Exception());
        }
    }

    private void loadBanner() {
        // On a retry this detaches the same banner before it is added again. It has no effect when
        // the banner is not yet a child.
        removeView(banner);

        Thread t = new Thread(new SafeRunnable() {
            @Override
            public void safeRun() {
                try {
                    // Waits off the UI thread. If the sleep is interrupted, the wait ends early
                    // and the banner is still added.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {

                }

                LOGGER.d("trying to load VDO banner.");
                activity.runOnUiThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        LayoutParams lp = new LayoutParams(
                                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        // The add is posted to the UI thread because views may only be changed
                        // there.
                        addView(banner, lp);
                    }
                });
            }
        });
        t.start();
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
        // The guard avoids calling getInstance before the constructor's posted init has run.
        if (VdopiaKernel.isInitialized()) {
            VdopiaKernel.getInstance().removeAdEventListener(adEventListener);
        }
    }

    @Override
    public void refresh(Ad mediationConfig) {

    }

    /**
     * The kernel delivers events for every banner, so each banner callback below compares the view
     * it gets against the current banner.
     */
    private VDO.AdEventListener adEventListener = new VDO.AdEventListener() {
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

        }

        @Override
        public void noBanner(final VDOBannerView bannerView) {
            if (bannerView == banner) {
                LOGGER.d("noBanner");
                // Each retry reloads the same banner object through loadBanner, with the same
                // one-second delay.
                if (retryCount++ < MAX_RETRY_COUNT) {
                    loadBanner();
                } else {
                    // Posted to the UI thread, as in displayedBanner, because it changes the view
                    // hierarchy.
                    activity.runOnUiThread(new SafeRunnable() {
                        @Override
                        public void safeRun() {
                            adViewCallback.removeViewFromDummyLayout(VdopiaBannerAd.this);
                            // The failed view passed is this wrapper, as on the successful path.
                            adViewCallback.adViewDidFailLoading(VdopiaBannerAd.this,
                                    new Exception("No Vdopia Banner available."));
                            reporter.reportError(activity, adConfiguration, mediationConfig.getDeliveryID());
                        }
                    });
                }
            }
        }

        @Override
        public void interstitialWillShow(VDOAdObject adObject) {

        }

        @Override
        public void interstitialDidDismiss(VDOAdObject adObject) {

        }

        @Override
        public void displayedBanner(final VDOBannerView bannerView) {
            if (bannerView == banner) {
                LOGGER.d("displayedBanner");
                activity.runOnUiThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        adViewCallback.removeViewFromDummyLayout(VdopiaBannerAd.this);
                        adViewCallback.adViewDidLoad(VdopiaBannerAd.this);
                        // Impression and view are reported together, once for each displayedBanner
                        // event for the current banner.
                        reporter.reportImpression(activity, adConfiguration, mediationConfig.getDeliveryID());
                        reporter.reportView(activity, adConfiguration, mediationConfig.getDeliveryID());
                    }
                });
            }
        }

        @Override
        public void bannerTapStarted(VDOBannerView bannerView) {
            if (bannerView == banner) {
                LOGGER.d("bannerTapStarted");
                // Tap start and end map to expand and close. Unlike the display events, these
                // callbacks run on whatever thread the kernel calls them on.
                adViewCallback.adViewDidExpand(VdopiaBannerAd.this);
            }
        }

        @Override
        public void bannerTapEnded(VDOBannerView bannerView) {
            if (bannerView == banner) {
                LOGGER.d("bannerTapEnded");
                adViewCallback.adViewDidClose(VdopiaBannerAd.this);
            }
        }
    };
}
