/*
 * Assembles the ad-call URL for a generic ad configuration in two stages. The constructor writes
 * the base address and the built-in parameters into urlStringBuilder and counts them in
 * defaultKeysCounter. A missing domain, application name or placement id clears validURL, but
 * building carries on, so a URL is still produced. buildURL then adds the configuration's extra
 * key/value pairs through the base class, keeps the groups that fit under 4096 characters and
 * strips the trailing ";".
 */
package com.garvevo.mobilesdk.adprovider.net;

import com.garvevo.mobilesdk.BaseConfiguration;
import com.garvevo.mobilesdk.compatibility.DeviceInformationProvider;
import com.garvevo.mobilesdk.configuration.GenericAdConfiguration;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.utils.VersionProvider;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Map;
import java.util.TreeSet;

public class GenericURLBuilder extends BaseURLBuilder {
    private static final String BASE_URL_TEMPLATE = "{0}://{1}/adcall?";
    private static final String MP_ID_PARAM = "mpid";
    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(GenericURLBuilder.class);
    private StringBuilder urlStringBuilder = new StringBuilder();
    private boolean validURL = true;
    private GenericAdConfiguration adConfiguration;
    /**
     * Locale.US forces "." as the decimal separator, and "#.0" always prints one fraction digit
     * but no mandatory integer digit, so a density of 2 gives "2.0" and 0.75 gives ".8".
     */
    private DecimalFormat decimalFormatter = new DecimalFormat("#.0", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US));

    public GenericURLBuilder(GenericAdConfiguration adConfiguration, DeviceInformationProvider deviceInformationProvider, Boolean flashEnabled, String deliveryId) {
        this.adConfiguration = adConfiguration;
        buildAdUrl(adConfiguration, deviceInformationProvider, flashEnabled, deliveryId);
    }

    private void buildAdUrl(GenericAdConfiguration adConfiguration, DeviceInformationProvider deviceInformationProvider, Boolean flashEnabled, String deliveryId) {
        String schema = adConfiguration.getSchema();
        String domain = adConfiguration.getDomain();
        int port = adConfiguration.getPort();
        String appName = adConfiguration.getAppName();
        Integer groupId = adConfiguration.getGroupId();
        String mpID = adConfiguration.getMpID();

        if (domain != null) {
            // The port is joined to the domain as text, and 0 means no port. With port 8080 the
            // host part becomes domain:8080; handing MessageFormat the number itself would print
            // it with locale grouping such as 8,080.
            urlStringBuilder.append(MessageFormat.format(BASE_URL_TEMPLATE, schema, port == 0 ? domain : domain + ":" + port));
        } else {
            LOGGER.w("The provided domain URL is null. Please provide a valid one.");
            validURL = false;
        }

        if (appName != null) {
            urlStringBuilder.append(buildKeyValueParam(APP_NAME_VERSION_PARAM, appName)).append(SEMICOLON);
        } else {
            LOGGER.w("The provided application name is null. Please provide a valid value.");
            validURL = false;
        }

        if (adConfiguration.isDeviceIDEnabled()) {
            // The device id is sent only as its MD5 hash and counts as one default key.
            urlStringBuilder.append(buildRegularParam(DEVICE_ID_PARAM, hashUsingMD5(deviceInformationProvider.getDeviceId()))).append(SEMICOLON);
            ++defaultKeysCounter;
        }

        if (mpID != null) {
            urlStringBuilder.append(buildRegularParam(MP_ID_PARAM, mpID)).append(SEMICOLON);
        } else {
            LOGGER.w("Please provide an mpid (placement id).");
            validURL = false;
        }

        urlStringBuilder.append(buildRegularParam("rettype", "json")).append(SEMICOLON);
        urlStringBuilder.append(buildRegularParam("source", "sdk")).append(SEMICOLON);
        urlStringBuilder.append(buildRegularParam(SDK_VERSION, VersionProvider.getSDKVersionWithUnderscores())).append(SEMICOLON);
        urlStringBuilder.append(buildRegularParam(CONNECTION_TYPE, deviceInformationProvider.getNetworkType())).append(SEMICOLON);
        urlStringBuilder.append(buildRegularParam(DEVICE_MODEL, deviceInformationProvider.getDeviceModel())).append(SEMICOLON);
        urlStringBuilder.append(buildRegularParam(SCREEN_WIDTH, deviceInformationProvider.getScreenWidth() + "")).append(SEMICOLON);
        urlStringBuilder.append(buildRegularParam(SCREEN_HEIGHT, deviceInformationProvider.getScreenHeight() + "")).append(SEMICOLON);
        urlStringBuilder.append(buildRegularParam(SCREEN_DENSITY, decimalFormatter.format(deviceInformationProvider.getScreenDensity()))).append(SEMICOLON);
        urlStringBuilder.append(buildRegularParam(RANDOM_PARAM, generateRandomString())).append(SEMICOLON);
        urlStringBuilder.append(buildKeyValueParam(PROTOCOL_VERSION_NAME_PARAM, BaseConfiguration.GARVEVO_PROTOCOL_VERSION)).append(SEMICOLON);
        // This must match the count of the unconditional parameters appended above, which is 12
        // (rettype through mversion, plus appn and mpid). Add or remove a parameter there and this
        // number has to change with it.
        defaultKeysCounter += 12;

        if (groupId != null) {
            // The "#0" pattern prints the group id with no grouping separator and no fraction, so
            // 1234 is sent as "1234".
            urlStringBuilder.append(buildRegularParam(GROUP_PARAM, SIMPLE_NUMBER_FORMATER.format(groupId))).append(SEMICOLON);
            ++defaultKeysCounter;
        }
        String carrier = deviceInformationProvider.getCarrier();
        if (carrier != null) {
            urlStringBuilder.append(buildKeyValueParam(CARRIER_PARAM, carrier)).append(SEMICOLON);
            ++defaultKeysCounter;
        }

        if (flashEnabled != null) {
            urlStringBuilder.append(buildKeyValueParam(FLASH_PARAM, String.valueOf(flashEnabled))).append(SEMICOLON);
            ++defaultKeysCounter;
        }

        // An empty delivery id is treated like null and left out.
        if (deliveryId != null && deliveryId.length() > 0) {
            urlStringBuilder.append(buildRegularParam(DELIVERY_ID, deliveryId)).append(SEMICOLON);
            ++defaultKeysCounter;
        }
    }

    @Override
    protected GarvevoLogger getLogger() {
        return LOGGER;
    }

    @Override
    public String buildURL() {
        // Extras are added here, after the constructor has counted every built-in parameter in
        // defaultKeysCounter, so the base class's key limit sees the full count. A second call
        // re-adds the same values, and the per-key sets absorb them as duplicates.
        addExtraKeyValueParams(adConfiguration.getExtraKeyValueParams());
        StringBuilder kvStringBuilder = new StringBuilder();
        for (Map.Entry<String, TreeSet<String>> keyValueGroup : getExtraKeyValueParams().entrySet()) {
            String keyValueParam = buildMultipleValueParam(keyValueGroup.getKey(), keyValueGroup.getValue());
            int maximumLegalURLSize = 4096;
            // The sum covers the fixed part, the extras kept so far and this group, without
            // separators. A group that does not fit is skipped, but later, shorter ones may still
            // be added. Example: with 4000 characters so far, a 120-character group (4120) is
            // dropped and a following 90-character one (4090) is kept.
            int sum = urlStringBuilder.length() + kvStringBuilder.length() + keyValueParam.length();
            if (sum <= maximumLegalURLSize) {
                kvStringBuilder.append(keyValueParam).append(SEMICOLON);
            } else {
                LOGGER.w("URL maximum size has been reached. Ignoring parameter: " + keyValueParam);
            }
        }

        String url = urlStringBuilder.toString().concat(kvStringBuilder.toString());
        // Every parameter is written with a trailing ";", so the final one is removed.
        if (url.endsWith(SEMICOLON)) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public boolean isValidURL() {
        return validURL;
    }
}
