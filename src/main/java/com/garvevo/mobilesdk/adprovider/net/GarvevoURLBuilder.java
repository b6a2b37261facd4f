/*
 * Assembles a banner ad request URL in two phases. The constructor writes the base path and the
 * default parameters into urlStringBuilder. It clears validURL when the domain, network and
 * subnetwork, app name or alias is missing or invalid, but keeps appending everything else.
 * buildURL then adds the configuration's extra key-value parameters, skipping any that would push
 * the length past 4096 characters, and drops the trailing semicolon. Callers check isValidURL
 * before calling buildURL.
 */
package com.garvevo.mobilesdk.adprovider.net;

import com.garvevo.mobilesdk.BaseConfiguration;
import com.garvevo.mobilesdk.compatibility.DeviceInformationProvider;
import com.garvevo.mobilesdk.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.utils.VersionProvider;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Map;
import java.util.TreeSet;

/**
 * Class responsible for constructing the URL for handling ad requests.
 * <p/>
 * The mandatory parameters are validated when the builder is constructed.
 * The {@link #buildURL()} method appends the extra key-value parameters, constructs the URL string and returns it.
 *
 */
public class GarvevoURLBuilder extends BaseURLBuilder {
    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(GarvevoURLBuilder.class);

    /**
     * Filled with the schema and host; with port 0 the domain stands alone, otherwise a colon and
     * the port follow it.
     */
    private static final String BASE_URL_TEMPLATE = "{0}://{1}/adsdk/";
    private static final String TAG_VERSION = "3.0";
    private static final String ALIAS_PARAM = "alias";
    private static final String PAGE_ID = "0";
    private static final String DYNAMIC_PLACEMENT_SELECTION = "0";
    private static final String SIZE_ID = "-1";
    private static final String GARVEVO = "GARVEVO";
    private static final String NETWORK_SUBNETWORK_TEMPLATE = "{0}.{1}";
    private static final String TAG = "banner";
    private static final String TAG_TYPE = "tagType";

    private StringBuilder urlStringBuilder = new StringBuilder();
    /**
     * The US locale fixes the decimal point to '.', and the optional integer digit means a density
     * of 2 gives "2.0", 1.5 gives "1.5" and 0.75 gives ".8".
     */
    private DecimalFormat decimalFormatter = new DecimalFormat("#.0", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US));

    private GarvevoAdConfiguration adConfiguration;

    /**
     * Starts true and is only ever cleared by the constructor's checks; nothing sets it back.
     */
    private boolean validURL = true;

    /**
     * Constructs the builder class with the required parameters.
     */
    public GarvevoURLBuilder(GarvevoAdConfiguration adConfiguration, DeviceInformationProvider deviceInformationProvider,
                            Boolean flashEnabled, String deliveryId) {
        this.adConfiguration = adConfiguration;
        // The fixed part is built eagerly, so isValidURL is meaningful as soon as construction
        // returns.
        buildAdUrl(adConfiguration, deviceInformationProvider, flashEnabled, deliveryId);
    }

    private void buildAdUrl(GarvevoAdConfiguration adConfiguration, DeviceInformationProvider deviceInformationProvider,
                            Boolean flashEnabled, String deliveryId) {
        String schema = adConfiguration.getSchema();
        String domainURL = adConfiguration.getDomain();
        int port = adConfiguration.getPort();
        Integer networkId = adConfiguration.getNetworkId();
        Integer subnetworkId = adConfiguration.getSubnetworkId();
        String appName = adConfiguration.getAppName();
        String alias = adConfiguration.getAlias();
        Integer groupId = adConfiguration.getGroupId();


        if (domainURL != null) {
            // The port is joined as text, so MessageFormat receives only strings and applies no
            // number formatting to it.
            urlStringBuilder.append(MessageFormat.format(BASE_URL_TEMPLATE, schema, port == 0 ? domainURL : domainURL + ":" + port));
        } else {
            LOGGER.w("The provided domain URL is null. Please provide a valid one.");
            validURL = false;
        }

        // Appended even when the domain was missing; the malformed prefix does no harm because
        // validURL is already false.
        urlStringBuilder.append(TAG_VERSION).append("/");

        if (networkId != null && subnetworkId != null) {
            // The ids are turned into text by the inherited formatter before MessageFormat sees
            // them, giving a segment such as "12.3/" for network 12 and subnetwork 3.
            urlStringBuilder.append(MessageFormat.format(NETWORK_SUBNETWORK_TEMPLATE, SIMPLE_NUMBER_FORMATER.format(networkId), SIMPLE_NUMBER_FORMATER.format(subnetworkId))).append("/");
        } else {
            LOGGER.w("The provided network id / subnetwork id are not valid. Network id:" + networkId + ". Subnetwork id: " + subnetworkId + ".");
            validURL = false;
        }

        // With the three fixed segments and the marker, the path ends in "0/0/-1/GARVEVO;". From
        // here on, parameters are separated by ';'.
        urlStringBuilder.append(PAGE_ID).append("/");
        urlStringBuilder.append(DYNAMIC_PLACEMENT_SELECTION).append("/");
        urlStringBuilder.append(SIZE_ID).append("/");
        urlStringBuilder.append(GARVEVO).append(";");

        if (appName != null) {
            urlStringBuilder.append(buildKeyValueParam("appn", appName)).append(";");
        } else {
            LOGGER.w("The provided application name is null. Please provide a valid value.");
            validURL = false;
        }

        // The device id is sent only as an MD5 hash, and only when the configuration enables it.
        if (adConfiguration.isDeviceIDEnabled()) {
            urlStringBuilder.append(buildRegularParam("appguid", hashUsingMD5(deviceInformationProvider.getDeviceId()))).append(";");
            defaultKeysCounter++;
        }

        // A null alias short-circuits before the validator, so the validator never receives null.
        if (alias != null && getUrlValidator().isValidAlias(alias)) {
            urlStringBuilder.append(buildRegularParam(ALIAS_PARAM, alias)).append(";");
        } else {
            LOGGER.w("The provided ad alias is not valid: " + alias + ".");
            validURL = false;
        }

        // A new value from generateRandomString is added to each URL that is built.
        urlStringBuilder.append(buildRegularParam("random", generateRandomString())).append(";");
        urlStringBuilder.append(buildKeyValueParam("mversion", BaseConfiguration.GARVEVO_PROTOCOL_VERSION)).append(";");

        urlStringBuilder.append(buildRegularParam("sdkversion", VersionProvider.getSDKVersionWithUnderscores())).append(";");
        urlStringBuilder.append(buildRegularParam("connectiontype", deviceInformationProvider.getNetworkType())).append(";");
        urlStringBuilder.append(buildRegularParam("devicemodel", deviceInformationProvider.getDeviceModel())).append(";");
        urlStringBuilder.append(buildRegularParam("screenwidth", deviceInformationProvider.getScreenWidth() + "")).append(";");
        urlStringBuilder.append(buildRegularParam("screenheight", deviceInformationProvider.getScreenHeight() + "")).append(";");
        urlStringBuilder.append(buildRegularParam("screendensity", decimalFormatter.format(deviceInformationProvider.getScreenDensity()))).append(";");
        // Ten at once, matching appn, alias and the eight keys just appended.
        defaultKeysCounter += 10;

        if (groupId != null) {
            urlStringBuilder.append(buildRegularParam("grp", SIMPLE_NUMBER_FORMATER.format(groupId))).append(";");
            defaultKeysCounter++;
        }

        String carrier = deviceInformationProvider.getCarrier();

        if (carrier != null) {
            urlStringBuilder.append(buildKeyValueParam("msdkcarrier", carrier)).append(";");
            defaultKeysCounter++;
        }

        if (flashEnabled != null) {
            // String.valueOf gives "true" or "false"; a null flag omits the key entirely.
            urlStringBuilder.append(buildKeyValueParam("mflash", String.valueOf(flashEnabled))).append(";");
            defaultKeysCounter++;
        }

        if (deliveryId != null) {
            urlStringBuilder.append(buildRegularParam("deliveryID", deliveryId)).append(";");
            defaultKeysCounter++;
        }

        // Always the last default key. Its trailing ';' is removed in buildURL when no extra
        // parameters follow.
        urlStringBuilder.append(buildRegularParam(TAG_TYPE, TAG)).append(";");
        defaultKeysCounter++;
    }

    @Override
    public String buildURL() {
        // Extract all parameters from the provided configuration.
        addExtraKeyValueParams(adConfiguration.getExtraKeyValueParams());

        StringBuilder kvStringBuilder = new StringBuilder();

        // Each extra key and its sorted value set become one parameter through
        // buildMultipleValueParam.
        for (Map.Entry<String, TreeSet<String>> params : getExtraKeyValueParams().entrySet()) {
            String keyValueParam = buildMultipleValueParam(params.getKey(), params.getValue());
            // The limit counts the base URL, the pairs already accepted with their separators, and
            // this pair. An oversized pair is skipped, but later shorter ones can still fit. With
            // a base of 4000, an 80-character pair is accepted (kv then 81). A following
            // 20-character pair gives 4101 and is skipped, and a 10-character pair after it gives
            // 4091 and is kept.
            if (urlStringBuilder.length() + kvStringBuilder.length() + keyValueParam.length() <= 4096) {
                kvStringBuilder.append(keyValueParam).append(";");
            } else {
                LOGGER.w("URL maximum size has been reached. Ignoring parameter: " + keyValueParam);
            }
        }

        // Concat the URL string from the collections.
        String urlString = urlStringBuilder.toString().concat(kvStringBuilder.toString());

        // Removes only the single separator left after the last parameter.
        if (urlString.endsWith(";")) {
            urlString = urlString.substring(0, urlString.length() - 1);
        }

        return urlString;
    }

    /**
     * Reflects only the constructor's checks on mandatory parameters; extra parameters skipped for
     * length do not affect it.
     */
    public boolean isValidURL() {
        return validURL;
    }

    @Override
    protected GarvevoLogger getLogger() {
        return LOGGER;
    }


}
