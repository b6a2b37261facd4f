/*
 * Creates Greystripe ad views through the AdViewFactory, initializing the Greystripe SDK the first
 * time a view is requested. The SDK is initialized with the application id from the configuration
 * given to the constructor, while each view is built from the configuration passed to
 * getMediatedAd and shares the plugin's network monitor.
 */
package com.garvevo.mobilesdk.mediation.greystripe.internal;

import android.content.Context;

import com.garvevo.mobilesdk.BaseException;
import com.garvevo.mobilesdk.adprovider.AdViewFactory;
import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.mediation.MediationPlugin;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.view.internal.AdView;
import com.greystripe.android.sdk.GSSDK;

public class GreystripePlugin extends MediationPlugin {

    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(GreystripePlugin.class);

    private NetworkMonitor networkMonitor;
    private BaseAdConfiguration adConfiguration;
    private Context context;

    /**
     * Tracked per plugin instance and not synchronized; set after the first initialization so
     * later calls skip GSSDK.initialize.
     */
    private boolean initializedSDK = false;

    public GreystripePlugin(AdViewFactory factory,NetworkMonitor networkMonitor, Context context, BaseAdConfiguration adConfiguration) {
        super(factory);
        this.networkMonitor = networkMonitor;
        this.adConfiguration = adConfiguration;
        this.context = context;
    }

    private void initGreystripeSDK() {
        GSSDK.initialize(context, adConfiguration.getGreystripeConfiguration().getApplicationId());
    }

    @Override
    protected AdView getMediatedAd(BaseAdConfiguration adConfiguration, Ad mediationConfig) throws BaseException {
        // Uses the field configuration, not the adConfiguration parameter that shadows it, for the
        // application id.
        if (!initializedSDK) {
            initGreystripeSDK();
            initializedSDK = true;
        }
        AdView adview = getFactory().createGreystripeAdView(adConfiguration, mediationConfig, networkMonitor);
        LOGGER.d("Created Greystripe ad: " + adview.hashCode());
        return adview;
    }

}
