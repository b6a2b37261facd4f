/*
 * Plugs Millennial into mediation: when a Millennial ad is chosen, the base plugin asks it for a
 * view, and it forwards the configuration, the chosen ad and the network monitor it was built with
 * to the factory's Millennial creation method.
 */
package com.garvevo.mobilesdk.mediation.millennial.internal;

import com.garvevo.mobilesdk.BaseException;
import com.garvevo.mobilesdk.adprovider.AdViewFactory;
import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.mediation.MediationPlugin;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.view.internal.AdView;

public class MillennialPlugin extends MediationPlugin {
    private NetworkMonitor networkMonitor;

    public MillennialPlugin(final AdViewFactory factory, final NetworkMonitor networkMonitor) {
        super(factory);
        this.networkMonitor = networkMonitor;
    }

    @Override
    protected AdView getMediatedAd(final BaseAdConfiguration baseAdConfiguration, Ad mediationConfig) throws BaseException {
        // The monitor stored at construction is passed with every request, so all views made here
        // share it.
        return getFactory().createMillenialAdView(baseAdConfiguration, mediationConfig, networkMonitor);
    }
}
