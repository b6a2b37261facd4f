/*
 * Builds the AdView that shows a served ad: one MRAID-backed view for the SDK's own ad types, or a
 * partner-specific view for each supported mediation network. Every partner method follows the
 * same sequence. It reads that partner's configuration from the BaseAdConfiguration, throws an
 * AdViewFactoryException if the configuration or a required identifier is null, then picks an
 * inline or interstitial view from the configured placement type. The Context given at
 * construction is the only shared state: partner views receive it cast to Activity, while the
 * MRAID view takes it as a plain Context.
 */
package com.garvevo.mobilesdk.adprovider;

import android.app.Activity;
import android.content.Context;

import com.garvevo.mobilesdk.bridge.controllers.Controller;
import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.mediation.admob.AdmobConfiguration;
import com.garvevo.mobilesdk.mediation.admob.internal.AdmobInterstitialView;
import com.garvevo.mobilesdk.mediation.admob.internal.AdmobView;
import com.garvevo.mobilesdk.mediation.greystripe.GreystripeConfiguration;
import com.garvevo.mobilesdk.mediation.greystripe.internal.GreystripeBannerView;
import com.garvevo.mobilesdk.mediation.greystripe.internal.GreystripeInterstitialView;
import com.garvevo.mobilesdk.mediation.millennial.MillennialConfiguration;
import com.garvevo.mobilesdk.mediation.millennial.internal.MillennialAdView;
import com.garvevo.mobilesdk.mediation.millennial.internal.MillennialInterstitialView;
import com.garvevo.mobilesdk.mediation.rubicon.RubiconConfiguration;
import com.garvevo.mobilesdk.mediation.rubicon.internal.RubiconAdView;
import com.garvevo.mobilesdk.mediation.vdopia.VdopiaConfiguration;
import com.garvevo.mobilesdk.mediation.vdopia.internal.VdopiaBannerAd;
import com.garvevo.mobilesdk.mediation.vdopia.internal.VdopiaInterstitialAd;
import com.garvevo.mobilesdk.model.PlacementType;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.view.internal.AdView;
import com.garvevo.mobilesdk.view.internal.MRAIDView;

public class AdViewFactory {

    /**
     * Precondition failures are logged here before the exception is thrown, except in the
     * Greystripe checks and the Rubicon placement check, which throw without logging.
     */
    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(AdViewFactory.class);

    /**
     * Passed to every view this factory creates; partner views cast it to Activity, so with any
     * other Context those methods end in an AdViewFactoryException wrapping the
     * ClassCastException.
     */
    private Context context;

    public AdViewFactory(Context context) {
        this.context = context;
    }

    /**
     * All Garvevo ad types share the MRAID view.
     */
    public AdView createGarvevoAdView(Ad ad, Controller.Dimensions dimensions, BaseAdConfiguration cfg, DeviceMonitors monitors) {
        // No partner configuration or placement check applies here; the same view class is
        // returned for every placement type, built from cfg and the caller's dimensions.
        return new MRAIDView(context, dimensions, cfg, monitors, ad);
    }

    /**
     * Precondition: cfg must carry an Admob configuration with a non-null ad unit id; if either is
     * missing, an AdViewFactoryException is thrown before any view is built.
     */
    public AdView createAdmobAdView(BaseAdConfiguration cfg, Ad ad, NetworkMonitor networkMonitor) throws AdViewFactoryException {
        AdmobConfiguration admobConfiguration = cfg.getAdmobConfiguration();
        if (admobConfiguration == null) {
            LOGGER.e("Can't create Admob Ad: There is no Admob Configuration available.");
            throw new AdViewFactoryException("There is no Admob Configuration available.");
        }
        if (admobConfiguration.getAdUnitId() == null) {
            LOGGER.e("Can't create Admob Ad: There is no ad-unit-id defined for Admob ads.");
            throw new AdViewFactoryException("There is no ad-unit-id defined for Admob ads.");
        }
        // Any failure while building the view reaches the caller wrapped in a new
        // AdViewFactoryException, including a ClassCastException for a non-Activity context and
        // the exception from the default branch.
        try {
            switch (cfg.getPlacementType()) {
                case INLINE:
                    return new AdmobView((Activity) context, cfg, ad, networkMonitor);
                case INTERSTITIAL:
                    return new AdmobInterstitialView((Activity) context, cfg, ad, networkMonitor);
                default:
                    // Placement types other than INLINE and INTERSTITIAL have no Admob view.
                    throw new AdViewFactoryException("Cannot create Admob view for the given configuration.");
            }
        } catch (Exception e) {
            throw new AdViewFactoryException(e);
        }
    }

    /**
     * Only the presence of the Vdopia configuration is checked; no identifier inside it is
     * validated before the view is built.
     */
    public AdView createVdopiaAdView(BaseAdConfiguration cfg, Ad ad, NetworkMonitor networkMonitor) throws AdViewFactoryException {
        VdopiaConfiguration vdopiaConfiguration = cfg.getVdopiaConfiguration();
        if (vdopiaConfiguration == null) {
            LOGGER.e("Can't create Vdopia Ad: there is no configuration for Vdopia Ads.");
            throw new AdViewFactoryException("There is no Vdopia Configuration available.");
        }
        try {
            switch (cfg.getPlacementType()) {
                case INLINE:
                    return new VdopiaBannerAd((Activity) context, cfg, ad, networkMonitor);
                case INTERSTITIAL:
                    return new VdopiaInterstitialAd((Activity) context, cfg, ad, networkMonitor);
                default:
                    throw new AdViewFactoryException("Cannot create Vdopia view for the given configuration.");
            }
        } catch (Exception e) {
            throw new AdViewFactoryException(e);
        }
    }

    public AdView createRubiconAdView(BaseAdConfiguration cfg, Ad ad, NetworkMonitor networkMonitor) throws AdViewFactoryException {
        RubiconConfiguration rubiconConfiguration = cfg.getRubiconConfiguration();
        if (rubiconConfiguration == null) {
            LOGGER.e("Can't create Rubicon Ad: there is no configuration for Rubicon Ads.");
            throw new AdViewFactoryException("There is no Rubicon Configuration available.");
        }
        // This check runs before the try block, so its exception reaches the caller directly
        // instead of being wrapped; only INLINE passes, so an INTERSTITIAL placement for Rubicon
        // fails here.
        if (!cfg.getPlacementType().equals(PlacementType.INLINE)) {
            throw new AdViewFactoryException("The Rubicon SDK does not provide support for interstitial ads.");
        }
        try {
            // Constructor failures, including a non-Activity context, surface as
            // AdViewFactoryException, as with the other partners.
            return new RubiconAdView((Activity) context, cfg, ad, networkMonitor);
        } catch (Exception e) {
            throw new AdViewFactoryException(e);
        }
    }

    /**
     * Three preconditions are checked in order: the Millennial configuration, its APID and its ad
     * type must all be non-null, and the first missing one decides the error message.
     */
    public AdView createMillenialAdView(BaseAdConfiguration cfg, Ad ad, NetworkMonitor networkMonitor) throws AdViewFactoryException {
        MillennialConfiguration millenialConfiguration = cfg.getMillennialConfiguration();
        if (millenialConfiguration == null) {
            LOGGER.e("Can't create Millenial Ad: there is no configuration for Millenial Ads.");
            throw new AdViewFactoryException("There is no Millenial Configuration available.");
        }

        if (millenialConfiguration.getApid() == null) {
            LOGGER.e("Can't create Millenial Ad: There is no APID provided for the Millenial ad configuration.");
            throw new AdViewFactoryException("There is no APID provided for the Millenial ad configuration.");
        }

        if (millenialConfiguration.getAdType() == null) {
            LOGGER.e("Can't create Millenial Ad: There is no AdType provided for the Millenial ad configuration.");
            throw new AdViewFactoryException("There is no AdType provided for the Millenial ad configuration.");
        }

        try {
            switch (cfg.getPlacementType()) {
                case INLINE:
                    return new MillennialAdView((Activity) context, cfg, ad, networkMonitor);
                case INTERSTITIAL:
                    return new MillennialInterstitialView((Activity) context, cfg, ad, networkMonitor);
                default:
                    throw new AdViewFactoryException("Cannot create Millenial view for the given configuration.");
            }
        } catch (Exception e) {
            throw new AdViewFactoryException(e);
        }
    }

    /**
     * As on the Admob path, both the partner configuration and an identifier (here the application
     * id) are required.
     */
    public AdView createGreystripeAdView(BaseAdConfiguration cfg, Ad ad, NetworkMonitor networkMonitor) throws AdViewFactoryException {
        GreystripeConfiguration greystripeConfiguration = cfg.getGreystripeConfiguration();
        if (greystripeConfiguration == null) {
            throw new AdViewFactoryException("There is no Greystripe Configuration available.");
        }
        if (greystripeConfiguration.getApplicationId() == null) {
            throw new AdViewFactoryException("There is no application id defined for the Greystripe ads.");
        }
        try {
            switch (cfg.getPlacementType()) {
                case INLINE:
                    return new GreystripeBannerView((Activity) context, cfg, ad, networkMonitor);
                case INTERSTITIAL:
                    return new GreystripeInterstitialView((Activity) context, cfg, ad, networkMonitor);
                default:
                    throw new AdViewFactoryException("Cannot create Greystripe view for the given configuration.");
            }
        } catch (Exception e) {
            throw new AdViewFactoryException(e);
        }
    }

}
