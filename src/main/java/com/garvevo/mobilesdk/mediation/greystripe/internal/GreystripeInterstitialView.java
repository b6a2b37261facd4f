/*
 * Shows a Greystripe interstitial, which runs in its own activity, as an SDK AdView. loadContent
 * starts a background task that polls the shared GSSDK instance until an ad is ready, then
 * displays it, notifies the AdViewCallback and reports the impression and view; if no ad becomes
 * ready it reports a failure instead. After display, an ActivityFinishReporter watches for the
 * Greystripe activity to finish and turns that into an interstitial-dismiss callback. Most other
 * AdView methods do nothing or return fixed values.
 */
package com.garvevo.mobilesdk.mediation.greystripe.internal;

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
import com.garvevo.mobilesdk.view.internal.SafeAsyncTask;
import com.greystripe.android.sdk.GSSDK;

public class GreystripeInterstitialView implements AdView {

    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(GreystripeInterstitialView.class);

    /**
     * Class name of the Greystripe activity that hosts the interstitial;
     * startMonitoringInterstitialState waits for this activity to finish.
     */
    private static final String GREYSTRIPE_INTERSTITIAL_ACTIVITY_NAME = "com.greystripe.android.sdk.AdView";
    /**
     * Milliseconds. Readiness is checked before each of up to 3 sleeps and once more after, so
     * failure is reported after about 3 × 2000 = 6000 ms.
     */
    private static final long TIME_BETWEEN_RETRIES = 2000;
    private static final int RETRY_COUNT = 3;

    private Activity context;
    private AdViewCallback adViewCallback;
    private MediationReporter reporter;
    private Ad mediationConfig;
    private BaseAdConfiguration adConfiguration;
    private ActivityFinishReporter activityFinishReporter;

    public GreystripeInterstitialView(final Activity context, final BaseAdConfiguration adConfiguration, final Ad mediationConfig, final NetworkMonitor networkMonitor) {
        this.context = context;
        this.reporter = new MediationReporter(networkMonitor, MediationPartnerId.GREYSTRIPE.getPartnerName());
        this.context = context;
        this.adConfiguration = adConfiguration;
        this.mediationConfig = mediationConfig;
        // Built with the same activity that displayAd later receives.
        this.activityFinishReporter = new ActivityFinishReporter(context);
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
        // All callbacks below are invoked from this background task, not from the thread that
        // called loadContent.
        SafeAsyncTask<Void, Void> retryTask = new SafeAsyncTask<Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                GSSDK greystripeSDK = GSSDK.getSharedInstance();

                // With the fail-load flag set, the callback gets a failure with no view, and
                // nothing is loaded or reported.
                if (adConfiguration.getGreystripeConfiguration().isFailLoad()) {

                    adViewCallback.adViewDidFailLoading(null, new Exception());

                } else {
                    loadInterstitial(greystripeSDK);
                }
                return null;
            }

            private void loadInterstitial(GSSDK greystripeSDK) {
                try {
                    int retries = 0;
                    // No refresh is requested here; the loop only waits for the shared SDK
                    // instance to have an ad ready. Example: ready after the second sleep gives
                    // retries = 2 and the display branch.
                    while (retries < RETRY_COUNT && !greystripeSDK.isAdReady()) {
                        retries++;
                        LOGGER.d("Retry for interstitial: " + retries);
                        Thread.sleep(TIME_BETWEEN_RETRIES);
                    }

                    // Checked again because the loop also ends when the retries run out.
                    if (!greystripeSDK.isAdReady()) {
                        LOGGER.d("Greystripe interstitial not ready. Notifying failure.");
                        //FAILURE!

                        adViewCallback.adViewDidFailLoading(null,
                                new Exception("Failed to receive Greystripe interstitial view."));
                        reporter.reportError(context, adConfiguration, mediationConfig.getDeliveryID());

                    } else {
                        LOGGER.d("Greystripe interstitial ready, displaying.");
                        // The impression is reported before displayAd, and the view only after the
                        // dismiss monitor has been started.
                        reporter.reportImpression(context, adConfiguration, mediationConfig.getDeliveryID());

                        //SUCCESS!
                        greystripeSDK.displayAd(context);

                        //Tell the listeners that we've opened the ad
                        adViewCallback.adViewDidLoad(GreystripeInterstitialView.this);
                        //Watch for the interstitial activity being closed
                        startMonitoringInterstitialState();
                        //Report the view
                        reporter.reportView(context, adConfiguration, mediationConfig.getDeliveryID());
                    }

                } catch (InterruptedException e) {
                    LOGGER.e("Sleep interrupted. ", e);
                }

            }

        };
        retryTask.execute();
    }


    /**
     * Registers for the finish of the Greystripe activity; the dismiss callback passes null rather
     * than this view.
     */
    private void startMonitoringInterstitialState() {
        activityFinishReporter.listenForFinish(GREYSTRIPE_INTERSTITIAL_ACTIVITY_NAME, new ActivityFinishReporter.OnActivityFinishedListener() {
            @Override
            public void finished() {
                LOGGER.d("Notifying interstitial dismiss.");
                adViewCallback.onInterstitialDismiss(null);
            }
        });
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
        // Fixed success status, whatever the load outcome.
        return AdStatus.SUCCESS;
    }

    @Override
    public void setViewable(boolean viewable) {

    }

    @Override
    public boolean isViewable() {
        //Always viewable as this is an activity
        return true;
    }

    @Override
    public void onAddedToParent(ViewGroup viewGroup) {

    }

    @Override
    public void setClickingEnabled(boolean enabled) {

    }

    @Override
    public void setExpandingEnabled(boolean enabled) {

    }

    /**
     * Only stores the new mediation config; the interstitial itself is not reloaded.
     *
     * @param mediationConfig the new mediation config
     */
    @Override
    public void refresh(Ad mediationConfig) {
        this.mediationConfig = mediationConfig;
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
