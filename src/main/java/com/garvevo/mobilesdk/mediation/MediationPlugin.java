package com.garvevo.mobilesdk.mediation;

import com.garvevo.mobilesdk.BaseException;
import com.garvevo.mobilesdk.adprovider.AdProvider;
import com.garvevo.mobilesdk.adprovider.AdProviderException;
import com.garvevo.mobilesdk.adprovider.AdViewFactory;
import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.view.internal.AdView;

/**
 * Base class for partner plugins; subclasses build the partner's ad view, and this class routes
 * the result to the callback.
 */
public abstract class MediationPlugin {

	private AdViewFactory factory;

	/**
	 * Constructor.
	 * 
	 * @param factory
	 *            The {@link AdViewFactory} to be used for ad creation.
	 */
	public MediationPlugin(AdViewFactory factory) {
		this.factory = factory;
	}

	/**
	 * Returns the {@link AdViewFactory} associated with this plugin.
	 * 
	 * @return The factory.
	 */
	protected AdViewFactory getFactory() {
		return this.factory;
	}

	/**
	 * Handles the mediation request.
	 * 
	 * @param callback
	 *            The {@link AdProvider.OnAdCallback} associated with this mediation.
	 * @param configuration
	 *            The {@link BaseAdConfiguration} associated with this mediation.
	 * @param mediationConfiguration
	 *            The mediation specific configuration.
	 */
	public void handleMediation(AdProvider.OnAdCallback callback, BaseAdConfiguration configuration, Ad mediationConfiguration) {
		// Every exception from getMediatedAd, checked or runtime, is wrapped in
		// AdProviderException and sent to onError, so the callback receives exactly one of onAd or
		// onError.
		try {
			callback.onAd(getMediatedAd(configuration, mediationConfiguration));
		} catch (Exception e) {
			callback.onError(new AdProviderException(e));
		}
	}

	/**
	 * Returns a {@link AdView} instance corresponding to the provided
	 * mediation-specific ad configuration.
	 * 
	 * @param configuration The {@link BaseAdConfiguration} associated with this mediation.
	 * @param mediationConfiguration
	 *            The mediation specific configuration.
	 * @return An {@link AdView} instance.
	 * @throws BaseException
	 *             If any of the required data is not present or other problems
	 *             are encountered during mediation.
	 */
	protected abstract AdView getMediatedAd(BaseAdConfiguration configuration, Ad mediationConfiguration) throws BaseException;

}
