/*
 * Passes a custom mediation request straight back to the caller instead of building a view:
 * handleMediation hands the partner name from the mediation config to the callback as a custom
 * user event, and getMediatedAd returns null.
 */
package com.garvevo.mobilesdk.mediation.custom;

import com.garvevo.mobilesdk.BaseException;
import com.garvevo.mobilesdk.adprovider.AdProvider;
import com.garvevo.mobilesdk.adprovider.AdProviderException;
import com.garvevo.mobilesdk.adprovider.AdViewFactory;
import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.mediation.MediationPlugin;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.view.internal.AdView;

/**
 * Plugin used to handle custom mediation. This abstracts out any partner specific logic,
 * from the core custom mediation.
 *
 */
public class CustomMediationPlugin extends MediationPlugin {

    public CustomMediationPlugin(final AdViewFactory factory) {
        super(factory);
    }


    @Override
    protected AdView getMediatedAd(BaseAdConfiguration adConfiguration, Ad mediationConfig) throws BaseException {
        return null;
    }

    @Override
    public void handleMediation(AdProvider.OnAdCallback callback, BaseAdConfiguration adConfiguration,
            Ad mediationConfig) {


        // Any exception from reading the partner id or from the callback itself is wrapped in an
        // AdProviderException and sent to onError, so handleMediation does not throw.
        try {
            callback.onCustomUserEvent(mediationConfig.getMediationPartnerId().getPartnerName());
        } catch (Exception e) {
            callback.onError(new AdProviderException(e));
        }


    }
}
