/*
 * Wraps a Greystripe BannerView in a RelativeLayout so it can be shown as an SDK AdView.
 * loadContent refreshes the banner and starts a background task that refreshes it again until the
 * Greystripe listener reports an ad or the retries run out. The listener and the task share the
 * receivedAd, allowErrorsReporting and resultReported flags to decide which outcome reaches the
 * AdViewCallback. Impressions, views and errors also go to a MediationReporter under the
 * Greystripe partner name, and a touch listener on both views swallows touches while clicking is
 * disabled.
 */
package com.garvevo.mobilesdk.mediation.greystripe.internal;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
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
import com.garvevo.mobilesdk.view.internal.SafeAsyncTask;
import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;

public class GreystripeBannerView extends RelativeLayout implements AdView {

    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(GreystripeBannerView.class);


    /**
     * Set by the Greystripe listener and read by the retry task on another thread, hence volatile;
     * loadContent clears it before each load.
     */
    private volatile boolean receivedAd = false;
    /**
     * Once true, both listener methods stop reporting anything; loadContent does not clear it.
     */
    private boolean resultReported = false;
    /**
     * Holds back failure callbacks coming from Greystripe itself; only the retry task turns it on,
     * just before it reports the failure.
     */
    private volatile boolean allowErrorsReporting = false;

    private static final int RETRY_COUNT = 3;
    /**
     * Milliseconds. With 3 retries, a load that never succeeds waits 4 × 3333 = 13332 ms (one
     * initial wait plus one after each refresh) before failure is reported.
     */
    private static final long TIME_BETWEEN_RETRIES = 3333;


    private AdViewCallback adViewCallback;

    private BannerView greyStripeBanner;

    private MediationReporter reporter;

    private Ad mediationConfig;
    private BaseAdConfiguration adConfiguration;
    private boolean clickEnabled = true;

    private Activity context;


    public GreystripeBannerView(final Activity context, final BaseAdConfiguration adConfiguration, final Ad mediationConfig, final NetworkMonitor networkMonitor) {
        super(context);
        this.context = context;
        // The banner must exist before initTouchListener, which attaches the touch listener to it
        // as well. bannerListener is already set here because field initializers run before the
        // constructor body.
        greyStripeBanner = new BannerView(this.context);
        addView(greyStripeBanner);
        greyStripeBanner.addListener(bannerListener);
        initTouchListener();

        this.context = context;
        this.adConfiguration = adConfiguration;
        this.mediationConfig = mediationConfig;
        this.reporter = new MediationReporter(networkMonitor, MediationPartnerId.GREYSTRIPE.getPartnerName());

    }

    /**
     * Both methods are synchronized on this listener object, so the retry task's direct call to
     * onFailedToReceiveAd cannot interleave with a Greystripe success callback.
     */
    BannerListener bannerListener = new BannerListener() {
        @Override
        public synchronized void onReceivedAd(BannerView bannerView) {
            LOGGER.d("onReceivedAd()");
            receivedAd = true;
            if (adViewCallback != null && !resultReported) {
                // With the configuration's fail-load flag set, a received ad is reported as a load
                // failure and nothing is sent to the reporter.
                if (adConfiguration.getGreystripeConfiguration().isFailLoad()) {
                    adViewCallback.adViewDidFailLoading(GreystripeBannerView.this, new Exception());
                } else {
                    // The impression is reported before adViewDidLoad and the view report after
                    // it.
                    reporter.reportImpression(context, adConfiguration, mediationConfig.getDeliveryID());
                    resultReported = true;
                    adViewCallback.adViewDidLoad(GreystripeBannerView.this);
                    reporter.reportView(context, adConfiguration, mediationConfig.getDeliveryID());
                }
            }
        }

        @Override
        public synchronized void onFailedToReceiveAd(BannerView bannerView) {
            LOGGER.d("onFailedToReceiveAd()");
            // Ignored unless the retry task has enabled error reporting, so a failure from
            // Greystripe between refreshes does not end the load.
            if (adViewCallback != null && !resultReported && allowErrorsReporting) {
                resultReported = true;

                adViewCallback.adViewDidFailLoading(GreystripeBannerView.this,
                        new Exception("Failed to load Greystripe add."));

                reporter.reportError(context, adConfiguration, mediationConfig.getDeliveryID());
            }
        }


    };


    private GreystripeBannerView(Context context) {
        super(context);
        initTouchListener();
    }

    private GreystripeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchListener();
    }

    private GreystripeBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchListener();
    }

    private void initTouchListener() {
        OnTouchListener onTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so while clicking is disabled it never
                // reaches the banner; returning false lets it pass through.
                if (!clickEnabled) {
                    LOGGER.w("Click disabled on this view. Ignoring.");
                }
                return !clickEnabled;
            }
        };
        setOnTouchListener(onTouchListener);
        greyStripeBanner.setOnTouchListener(onTouchListener);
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
    public void loadContent(int containerHashcode) {
        LOGGER.d("loadContent()");
        // Both flags are reset so the new load starts with no result and with failure reporting
        // held back until the retry task gives up.
        receivedAd = false;
        allowErrorsReporting = false;
        greyStripeBanner.refresh();

        //refetch logic
        SafeAsyncTask<Void, Void> retryTask = new SafeAsyncTask<Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    int retries = 0;
                    // Waits once before the first check so the initial refresh has time to answer;
                    // each further refresh is followed by the same wait.
                    Thread.sleep(TIME_BETWEEN_RETRIES);
                    while (retries < RETRY_COUNT && !receivedAd) {
                        retries++;
                        LOGGER.d("Retry: " + retries);
                        greyStripeBanner.refresh();
                        Thread.sleep(TIME_BETWEEN_RETRIES);
                    }

                    if (!receivedAd) {
                        LOGGER.d("Did not receive result. Notifying failure.");
                        // Enabled first so the listener's guard lets this failure through; if a
                        // result was already reported, resultReported still blocks it.
                        allowErrorsReporting = true;
                        bannerListener.onFailedToReceiveAd(greyStripeBanner);
                    } else {
                        LOGGER.d("Received result at retry " + retries + ".");
                    }
                } catch (InterruptedException e) {
                    LOGGER.e("Sleep interrupted. ", e);
                }
                return null;
            }
        };

        retryTask.execute();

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
    public AdStatus getAdStatus() {
        // Reports success regardless of what the load produced.
        return AdStatus.SUCCESS;
    }

    @Override
    public void setViewable(boolean viewable) {

    }

    @Override
    public boolean isViewable() {
        return true;
    }

    @Override
    public void onAddedToParent(ViewGroup viewGroup) {

    }

    @Override
    public void setClickingEnabled(boolean enabled) {
        clickEnabled = enabled;
    }

    @Override
    public void setExpandingEnabled(boolean enabled) {

    }

    @Override
    public void refresh(Ad mediationConfig) {

    }

    @Override
    public void onRemovedFromAdContainer() {

    }

    @Override
    public Ad getMediationConfig() {
        return mediationConfig;
    }

    @Override
    public boolean canStop() {
        return true;
    }

    @Override
    public AdType getAdType() {
        return AdType.MEDIATION;
    }

    @Override
    public void onContainerPositionChanged(int x, int y, int width, int height) {
    }

}
