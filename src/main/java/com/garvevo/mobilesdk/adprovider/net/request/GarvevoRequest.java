/*
 * Supplies the headers for a standard ad request: only the supported mediation partners header,
 * sent when the configuration names any.
 */
package com.garvevo.mobilesdk.adprovider.net.request;

import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;

import java.util.HashMap;
import java.util.Map;

public class GarvevoRequest extends BaseGarvevoRequest {
    private static final String SUPPORTED_MEDIATION_SDKS_HEADER = "X-Client-Mediation-SDK";
    Map<String, String> headers = new HashMap<String, String>();

    public GarvevoRequest(String deliveryId) {
        super(deliveryId);
    }
    
    @Override
    protected Map<String, String> getHeaders(BaseAdConfiguration adConfiguration) {
        String supportedSDKs = adConfiguration.getSupportedMediationPartnersCSV();
        // The same map is returned on every call, so it is cleared first to drop a value left from
        // an earlier configuration.
        headers.clear();
        if (supportedSDKs != null) {
            headers.put(SUPPORTED_MEDIATION_SDKS_HEADER, supportedSDKs);
        }
        return headers;
    }
}
