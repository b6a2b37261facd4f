/*
 * Connects Rubicon to mediation. getMediatedAd, overriding the MediationPlugin hook, asks the
 * factory for a Rubicon ad view and passes on the configuration, the ad and the NetworkMonitor
 * given at construction.
 */
package com.garvevo.mobilesdk.mediation.rubicon.internal;

import com.garvevo.mobilesdk.BaseException;
import com.garvevo.mobilesdk.adprovider.AdViewFactory;
import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.mediation.MediationPlugin;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.view.internal.AdView;

/**
 * Rubicon mediation partner plugin.
 *
 * @see com.garvevo.mobilesdk.mediation.MediationPlugin
 */
public class RubiconPlugin extends MediationPlugin {

    /**
     * Kept only to pass to each Rubicon view the factory creates.
     */
    private NetworkMonitor networkMonitor;

    public RubiconPlugin(AdViewFactory factory, NetworkMonitor networkMonitor) {
        super(factory);
        this.networkMonitor = networkMonitor;
    }

    @Override
    protected AdView getMediatedAd(BaseAdConfiguration adConfiguration, Ad ad)
            throws BaseException {
        return getFactory().createRubiconAdView(adConfiguration, ad, networkMonitor);
    }
}
