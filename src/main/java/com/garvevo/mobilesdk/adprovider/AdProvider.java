package com.garvevo.mobilesdk.adprovider;

import android.content.Context;

import com.garvevo.mobilesdk.bridge.controllers.Controller;
import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.PreviousAdDisplayStatus;
import com.garvevo.mobilesdk.view.internal.AdView;

/**
 * AdProvider interface.
 * Common ancestor for the AdProviders. Implementations of {@link AdProvider} can request new {@link AdView}-s
 * to be displayed via {@link #getNextAd(BaseAdConfiguration, Context, OnAdCallback, PreviousAdDisplayStatus)}.
 */
public interface AdProvider {
    /**
     * Receives the outcome of getNextAd; exactly one of onKeep, onAd or onError is expected per
     * request in BaseAdProvider.
     */
    public static interface OnAdCallback {
        /**
         * Called if there is no new ad available, the old one should be displayed.
         */
        public void onKeep(Ad ad);

        /**
         * Called when the {@link AdProvider} successfully loaded an {@link AdView}.
         *
         * @param adView provided by the implementor of {@link AdProvider}.
         */
        public void onAd(AdView adView);

        /**
         * Called when there is an issue to be reported by the {@link AdProvider} implementation.
         *
         * @param exception the {@link AdProviderException} occurred.
         */
        public void onError(AdProviderException exception);

        /**
         * Called when a custom event (many from the application or SDK) is fired.
         *
         * @param eventName name of the custom event.
         */
        public void onCustomUserEvent(String eventName);
    }

    /**
     * Request a new ad to be displayed.
     *
     * @param adConfiguration - {@link BaseAdConfiguration} of the ad to be requested.
     * @param context         - {@link Context} from which the request is made.
     * @param callback        - {@link OnAdCallback} to give the data to.
     * @param prevStatus      - {@link PreviousAdDisplayStatus} the result of the previous ad.
     */
    public void getNextAd(BaseAdConfiguration adConfiguration,
                          Context context, OnAdCallback callback,
                          PreviousAdDisplayStatus prevStatus);

    /**
     * Sets the width and height of the current container of the AdProvider is working in.
     *
     * @param dimensions of {@link AdView}.
     */
    public void setAdSize(Controller.Dimensions dimensions);

    /**
     * Should be called when the {@link com.garvevo.mobilesdk.view.AdBanner} is resumed.
     */
    public void resume();

    /**
     * Should be called when the {@link com.garvevo.mobilesdk.view.AdBanner} is paused.
     */
    public void pause();

    /**
     * Destroys and cleans up the {@link com.garvevo.mobilesdk.adprovider.AdProvider} instance.
     */
    public void destroy();
}
