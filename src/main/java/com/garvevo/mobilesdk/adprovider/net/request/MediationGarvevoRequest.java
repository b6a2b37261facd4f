/*
 * Supplies the headers for a mediation ad request: the supported-partners header and the
 * failed-partners header, each added when the configuration provides a value.
 */
package com.garvevo.mobilesdk.adprovider.net.request;

import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.log.GarvevoLogger;

import java.util.HashMap;
import java.util.Map;

public class MediationGarvevoRequest extends BaseGarvevoRequest {
    private static final String SUPPORTED_MEDIATION_SDKS_HEADER = "X-Client-Mediation-SDK";
    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(MediationGarvevoRequest.class);
    Map<String, String> headers = new HashMap<String, String>();

    public MediationGarvevoRequest(String deliveryId) {
        super(deliveryId);
    }

    @Override
    protected Map<String, String> getHeaders(BaseAdConfiguration adConfiguration) {
        // The map is kept between calls and not cleared, so a header set on an earlier call is
        // still sent when the configuration now returns null for it.
        String supportedSDKs = adConfiguration.getSupportedMediationPartnersCSV();
        if (supportedSDKs != null) {
            headers.put(SUPPORTED_MEDIATION_SDKS_HEADER, supportedSDKs);
            LOGGER.d(SUPPORTED_MEDIATION_SDKS_HEADER + supportedSDKs);
        }
        String failedSDKs = adConfiguration.getFailedMediationPartnersCSV();
        if (failedSDKs != null) {
            headers.put(FAILED_MEDIATION_SDKS_HEADER, failedSDKs);
            LOGGER.d(FAILED_MEDIATION_SDKS_HEADER + failedSDKs);
        }
        return headers;
    }
}
