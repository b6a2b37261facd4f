/*
 * Builds a GarvevoVideoConfiguration from the application's meta-data entries in the Android
 * manifest. The app name is always resolved. All other values are read only when a meta-data
 * bundle exists: the log level, which is applied to the global logger, the domain, the network and
 * subnetwork ids, and the landing-page flag. A missing or unusable entry is logged as a warning
 * and left unset, so the method does not fail on it. The only exception comes from an unreadable
 * package entry.
 */
package com.garvevo.mobilesdk.vast.configuration;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.garvevo.mobilesdk.log.GarvevoLogLevel;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.vast.GarvevoVideoConfiguration;

/**
 * Creator class for {@link GarvevoVideoConfiguration}
 * 
 */
public class GarvevoVideoConfigurationFactory {

	private static final String GARVEVO_APPNAME = "garvevo-appname";
	private static final String GARVEVO_NETWORK_ID = "garvevo-network-id";
	private static final String GARVEVO_SUBNETWORK_ID = "garvevo-subnetwork-id";
	private static final String GARVEVO_DOMAIN = "garvevo-domain";
	private static final String GARVEVO_LOGGING = "garvevo-logging";
	private static final String GARVEVO_OPEN_LANDING_PAGES_THROUGH_BROWSER = "garvevo-open-landing-pages-through-browser";

	private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(GarvevoVideoConfigurationFactory.class);

	/**
	 * Method to load the application configuration from the Android Manifest file and creates an
	 * Garvevo configuration object.
	 * 
	 * @param context
	 *            The application context.
	 * @return The Garvevo configuration object for video.
	 */
	public static GarvevoVideoConfiguration createConfiguration(Context context) {
		ApplicationInfo ai;
		try {
			// Looks up the application's own package with GET_META_DATA, because without that flag
			// the metaData bundle is not filled in.
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			// This is an unchecked exception, so callers must handle it themselves if they want to
			// recover.
			throw new IllegalStateException("Cannot read the application metadata from the Android Manifest file.");
		}
		Bundle metaData = ai.metaData;

		String appName = metaData != null ? metaData.getString(GARVEVO_APPNAME) : null;
		if (appName == null) {
			// Falls back to the label shown for the app when the manifest has no garvevo-appname
			// entry.
			appName = context.getPackageManager().getApplicationLabel(ai).toString();
			if (appName != null) {
				LOGGER.w("Using the label of the application for the "+GARVEVO_APPNAME+". To override this, please provide a value in the Android Manifest file.");
			}
		}

		GarvevoVideoConfiguration configuration = new GarvevoVideoConfiguration(appName);

		// Without any manifest meta-data only the app name is set; every other setting keeps what
		// GarvevoVideoConfiguration starts with.
		if (metaData != null) {
			String logLevelString = metaData.getString(GARVEVO_LOGGING);

			if (logLevelString == null) {
				LOGGER.w("No Log Level was defined in the Android Manifest file. Logs will be turned off.");
			} else {
				try {
					// Uppercasing makes the match case-insensitive, so a lowercase manifest value
					// maps to the enum constant with the same name in capitals. Any name that is
					// not a constant throws and is handled below.
					GarvevoLogLevel logLevel = GarvevoLogLevel.valueOf(logLevelString.toUpperCase());
					// The level is static, so this setting reaches every GarvevoLogger and not
					// just the one in this class.
					GarvevoLogger.setLogLevel(logLevel);

				} catch (Exception e) {
					LOGGER.w("Incorrect Log Level (" + logLevelString
							+ ") was defined in the Android Manifest file. Logging will be turned off. ");
					GarvevoLogger.setLogLevel(GarvevoLogLevel.OFF);
				}
			}

			String domain = metaData.getString(GARVEVO_DOMAIN);
			if (domain == null) {
				LOGGER.w("Please provide a value for "+GARVEVO_DOMAIN+" in the Android Manifest file.");
			} else {
				configuration.setDomain(domain);
			}

			// Bundle.getInt returns the default of -1 when the key is absent or holds a value of
			// another type, such as a string. An explicit value of -1 is also treated as missing.
			int networkId = metaData.getInt(GARVEVO_NETWORK_ID, -1);
			if (networkId == -1) {
				LOGGER.w("Please provide a value for "+GARVEVO_NETWORK_ID+" in the Android Manifest file.");
			} else {
				configuration.setNetworkId(networkId);
			}

			int subnetworkId = metaData.getInt(GARVEVO_SUBNETWORK_ID, -1);
			if (subnetworkId == -1) {
				LOGGER.w("Please provide a value for "+GARVEVO_SUBNETWORK_ID+" in the Android Manifest file.");
			} else {
				configuration.setSubnetworkId(subnetworkId);
			}

			// When the entry is absent, landing pages open through the browser.
			configuration.setOpenLandingPagesThroughBrowser(metaData.getBoolean(GARVEVO_OPEN_LANDING_PAGES_THROUGH_BROWSER, true));
		}
		return configuration;
	}
}
