package com.garvevo.mobilesdk.mediation;

import android.content.Context;

import com.garvevo.mobilesdk.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.configuration.GenericAdConfiguration;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.offlinetracking.OfflineTrackingService;

import java.text.MessageFormat;

public class MediationReporter {

	/**
	 * The GARVEVO pattern takes indexes 0 to 8: schema, domain, port, network, subnetwork, alias,
	 * delivery, event and partner. A port comes after the domain with its colon.
	 */
	private static final String URL_PATTERN_GARVEVO = "{0}://{1}{2}/adevent?network={3}.{4}&alias={5}&deliveryID={6}&event={7}&mediationPartnerId={8}";
	/**
	 * The generic pattern uses mpid instead of network, subnetwork and alias, so it takes indexes
	 * 0 to 6.
	 */
	private static final String URL_PATTERN_GENERIC = "{0}://{1}{2}/adevent?mpid={3}&deliveryID={4}&event={5}&mediationPartnerId={6}";
	private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(MediationReporter.class);
	private static final String EVENT_IMPRESSION = "impression";
	private static final String EVENT_VIEW = "view";
	private static final String EVENT_ERROR = "error";
	private static final String EVENT_LINK = "link";

	private String mediationPartnerId;
	private OfflineTrackingService offlineTrackingService;

	public MediationReporter(NetworkMonitor networkMonitor, String mediationPartnerId) {
		this.offlineTrackingService = new OfflineTrackingService(networkMonitor);
		this.mediationPartnerId = mediationPartnerId;
	}

	private String buildGarvevoEventURL(GarvevoAdConfiguration config, String deliveryId, String event) {
		// A port below 1 gives an empty string, leaving the domain bare; the port and the ids are
		// turned into strings first so MessageFormat does not add grouping, as in 8,080.
		final String port = config.getPort() < 1 ? "" : ":" + config.getPort();
		return MessageFormat.format(URL_PATTERN_GARVEVO, config.getSchema(), config.getDomain(), port, config.getNetworkId() + "", config.getSubnetworkId() + "", config.getAlias(), deliveryId, event, this.mediationPartnerId);
	}

	private String buildGenericEventURL(GenericAdConfiguration config, String deliveryId, String event) {
		final String port = config.getPort() < 1 ? "" : ":" + config.getPort();
		return MessageFormat.format(URL_PATTERN_GENERIC, config.getSchema(), config.getDomain(), port, config.getMpID(), deliveryId, event, this.mediationPartnerId);
	}

	private String buildAdEventURL(BaseAdConfiguration config, String deliveryId, String event) {
		if (config instanceof GarvevoAdConfiguration) {
			return buildGarvevoEventURL((GarvevoAdConfiguration) config, deliveryId, event);
		} else if (config instanceof GenericAdConfiguration) {
			return buildGenericEventURL((GenericAdConfiguration) config, deliveryId, event);
		} else {
			// Only the two configuration types above are supported; any other type throws, and the
			// public report methods catch and log that.
			throw new IllegalArgumentException(config.getClass().getSimpleName() + " is not supported by MediationReporter.");
		}
	}

	/**
	 * Sends an impression report for the ad identified by provided
	 * {@link BaseAdConfiguration} and delivery ID.
	 * 
	 * @param ctx
	 *            The current {@link Context}.
	 * @param configuration
	 *            The {@link BaseAdConfiguration} for the ad in question.
	 * @param deliveryID
	 *            The delivery ID of the ad.
	 */
	public void reportImpression(Context ctx, BaseAdConfiguration configuration, String deliveryID) {
		try {
			LOGGER.d(this.mediationPartnerId + " mediation impression for " + deliveryID);
			// The URL is handed to the offline tracker, which reports it either now or later
			// depending on the network monitor.
			offlineTrackingService.trackOrReportURL(ctx, buildAdEventURL(configuration, deliveryID, EVENT_IMPRESSION));
		} catch (Exception e) {
			LOGGER.e("Failed to report impression.", e);
		}
	}

	/**
	 * Sends a view report for the ad identified by provided
	 * {@link BaseAdConfiguration} and delivery ID.
	 * 
	 * @param ctx
	 *            The current {@link Context}.
	 * @param adConfiguration
	 *            The {@link BaseAdConfiguration} for the ad in question.
	 * @param deliveryId
	 *            The delivery ID of the ad.
	 */
	public void reportView(Context ctx, BaseAdConfiguration adConfiguration, String deliveryId) {
		try {
			LOGGER.d(this.mediationPartnerId + " mediation view for " + deliveryId);
			offlineTrackingService.trackOrReportURL(ctx, buildAdEventURL(adConfiguration, deliveryId, EVENT_VIEW));
		} catch (Exception e) {
			LOGGER.e("Failed to report view.", e);
		}
	}

	/**
	 * Sends an error report for the ad identified by provided
	 * {@link BaseAdConfiguration} and delivery ID.
	 * 
	 * @param ctx
	 *            The current {@link Context}.
	 * @param adConfiguration
	 *            The {@link BaseAdConfiguration} for the ad in question.
	 * @param deliveryId
	 *            The delivery ID of the ad.
	 */
	public void reportError(Context ctx, BaseAdConfiguration adConfiguration, String deliveryId) {
		try {
			LOGGER.d(this.mediationPartnerId + " mediation error for " + deliveryId);
			offlineTrackingService.trackOrReportURL(ctx, buildAdEventURL(adConfiguration, deliveryId, EVENT_ERROR));
		} catch (Exception e) {
			LOGGER.e("Failed to report error.", e);
		}
	}
}
