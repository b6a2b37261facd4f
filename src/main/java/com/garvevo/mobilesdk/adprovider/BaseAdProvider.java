/*
 * Shared base for ad providers. getNextAd prepares the view factory and the mediation plugin
 * repository, and processAd, available to subclasses, routes a fetched Ad either to an MRAID view
 * or to a mediation plugin. Every result goes back through a proxy callback that records the last
 * ad before forwarding it. That record, together with the previous display status, decides whether
 * a repeated mediation partner keeps its current ad instead of loading a new one.
 */
package com.garvevo.mobilesdk.adprovider;

import android.content.Context;

import com.garvevo.mobilesdk.bridge.controllers.Controller;
import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.mediation.MediationPlugin;
import com.garvevo.mobilesdk.mediation.MediationPluginRepository;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.PreviousAdDisplayStatus;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;
import com.garvevo.mobilesdk.view.internal.AdView;

public abstract class BaseAdProvider implements AdProvider {

	private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(BaseAdProvider.class);

	/**
	 * Created on the first getNextAd call and kept afterwards, so every view is built with the
	 * Context of that first call even if later calls pass another.
	 */
	private AdViewFactory factory;
	/**
	 * Built once with the first configuration; later getNextAd calls only refresh its plugins
	 * through updatePlugins.
	 */
	private MediationPluginRepository mediationPluginClient;

	protected DeviceMonitors monitors;

	/**
	 * Volatile so that a size set through setAdSize on one thread is visible where onGarvevoAd
	 * builds the MRAID view; it stays null until setAdSize is called.
	 */
	protected volatile Controller.Dimensions adDimensions;

    private PreviousAdDisplayStatus previousAdDisplayStatus;
    /**
     * The last ad reported through the proxy: the kept ad on onKeep, the view's mediation config
     * on onAd, and null on onError.
     */
    private Ad lastAd;
    /**
     * Set when getNextAd's setup failed and onError was already sent, so subclasses fetch nothing.
     */
    protected boolean setUpFailed;

	public BaseAdProvider(DeviceMonitors monitors) {
		super();
		this.monitors = monitors;
	}

    @Override
    public void getNextAd(BaseAdConfiguration cfg, Context ctx, OnAdCallback callback, PreviousAdDisplayStatus prevStatus) {
        this.previousAdDisplayStatus = prevStatus;
        // Reset at the start of each request so that a failure in an earlier call does not carry
        // over to this one.
        setUpFailed = false;
        try {
            if (factory == null) {
                factory = new AdViewFactory(ctx);
            }
            if (mediationPluginClient == null) {
                this.mediationPluginClient = new MediationPluginRepository(factory, this.monitors.getNetworkMonitor(), cfg, ctx);
            } else {
                this.mediationPluginClient.updatePlugins(cfg);
            }
        } catch (Exception e) {
            setUpFailed = true;
            // Reported on the caller's callback directly rather than through the proxy, so lastAd
            // keeps its previous value.
            callback.onError(new AdProviderException(e));
        }
    }

	@Override
	public void setAdSize(Controller.Dimensions dimensions) {
		this.adDimensions = dimensions;
	}

	protected void processAd(Ad ad, BaseAdConfiguration cfg, OnAdCallback onAdCallback) {
		try {
			if (ad != null) {
                LOGGER.d("Sending ad callback.");
				// Ad types not listed fall to the default branch and send no callback at all.
				switch (ad.getAdType()) {
				case GARVEVO_SIMPLE:
				case GARVEVO_RICH:
				case ORMMA:
				case MRAID:
					onGarvevoAd(ad, cfg, onAdCallback);
					break;
				case MEDIATION:
				    // If mediation fails for any reason the same ad is shown as an Garvevo ad
				    // instead.
				    try{
				        onMediationAd(ad, cfg, onAdCallback);
				    }catch(Exception e){
				        onGarvevoAd(ad, cfg, onAdCallback);
				    }
					break;
				default:
					break;
				}
			} else {
			    LOGGER.d("Sending error callback.");
				// Sent through the proxy, so a null ad also clears lastAd.
				getProxyCallback(onAdCallback).onError(new AdProviderException("There are no ads."));
			}
		} catch (Exception e) {
            LOGGER.d("Sending error callback");
			getProxyCallback(onAdCallback).onError(new AdProviderException("Failed to provide ad.", e));
		}
	}

	protected void onGarvevoAd(Ad ad, BaseAdConfiguration cfg, OnAdCallback onAdCallback) {
        LOGGER.d("Garvevo ad, setting mediation state to no mediation partner.");
		getProxyCallback(onAdCallback).onAd(factory.createGarvevoAdView(ad, adDimensions, cfg, monitors));
	}

	protected void onMediationAd(Ad ad, BaseAdConfiguration cfg, OnAdCallback onAdCallback) throws Exception {
        try {
            // Example: if the last ad came from partner P, P allows keeping and the previous
            // display was DISPLAY_SUCCESS, a new ad from P triggers onKeep with no plugin call; a
            // different partner or any other status goes to the plugin lookup.
            if (lastAd != null && ad.getMediationPartnerId().equals(lastAd.getMediationPartnerId())
                    && ad.getMediationPartnerId().isKeepEnabled() && PreviousAdDisplayStatus.DISPLAY_SUCCESS.equals(previousAdDisplayStatus)) {
                getProxyCallback(onAdCallback).onKeep(ad);
            } else {
                LOGGER.d("Mediation ad, setting mediation state to " + ad.getMediationPartnerId() + ".");
                MediationPlugin plugin = mediationPluginClient.getPlugin(ad.getMediationPartnerId());
                if (plugin != null) {
                    plugin.handleMediation(getProxyCallback(onAdCallback), cfg, ad);
                } else {
                    LOGGER.w("There is no mediation plugin registered for the following partner: " + ad.getMediationPartnerId());
                    // Thrown so processAd falls back to an Garvevo view.
                    throw new Exception("There is no mediation plugin registered for the following partner: " + ad.getMediationPartnerId());
                }
            }
        } catch (Exception e) {
            // Every failure, including the missing-plugin case and any plugin exception, is
            // rethrown wrapped so that processAd falls back to the MRAID view.
            throw new Exception("Mediation failed", e);
        }
	}

    /**
     * A new wrapper is made on every call, but all wrappers write the same lastAd field that
     * onMediationAd reads for its keep decision.
     */
    private OnAdCallback getProxyCallback(final OnAdCallback onAdCallback){
        return new OnAdCallback() {

            @Override
            public void onKeep(Ad ad) {
                lastAd = ad;
                onAdCallback.onKeep(ad);
            }

            @Override
            public void onError(AdProviderException exception) {
                LOGGER.d("Error, setting mediation state to no mediation partner.");
                lastAd = null;
                onAdCallback.onError(exception);
            }

            @Override
            public void onAd(AdView adView) {
                lastAd = adView.getMediationConfig();
                onAdCallback.onAd(adView);
            }

            @Override
            public void onCustomUserEvent(String eventName) {
                onAdCallback.onCustomUserEvent(eventName);
            }
        };
    }

    public Ad getLastAd() {
        return lastAd;
    }

    public void setLastAd(Ad lastAd) {
        this.lastAd = lastAd;
    }

}
