/*
 * Fetches one ad from the server. getNextAd gathers device details, has AdRequestURLFactory build
 * the request URL, sends an HTTP GET with headers chosen by the subclass through getHeaders, and
 * parses the body with AdResponseParser. When the response carries the X-Failed-Mediation-SDK
 * header, its value is copied onto the parsed ad. The delivery id given to the constructor goes
 * into every URL this instance builds, and one HttpRequester serves all of its requests.
 */
package com.garvevo.mobilesdk.adprovider.net.request;

import android.content.Context;

import com.garvevo.mobilesdk.adprovider.json.AdResponseParser;
import com.garvevo.mobilesdk.adprovider.net.AdRequestURLFactory;
import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequester;
import com.garvevo.mobilesdk.compatibility.DeviceCompatibilities;
import com.garvevo.mobilesdk.compatibility.DeviceInformationProvider;
import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;

import java.util.Map;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Base class for ad requests to the Garvevo ad server.
 */
public abstract class BaseGarvevoRequest implements AdRequest {
    public static final String ANIMATION_TYPES_SEPARATOR = ",";
    private static final String DEFAULT_ENCODING = "UTF-8";
    /**
     * Protected so a subclass can send a request header under this name; here it is read from the
     * response.
     */
    protected static final String FAILED_MEDIATION_SDKS_HEADER = "X-Failed-Mediation-SDK";
    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(BaseGarvevoRequest.class);
    private static int count = 0;
    private String deliveryId;
    private Random random = new Random();
    private HttpRequester httpRequester;

    public BaseGarvevoRequest(String deliveryId) {
        this.deliveryId = deliveryId;
        this.httpRequester = new HttpRequester();
    }

    /**
     * Requests the next ad from the mobile ad server.
     * @param adConfig the configuration used to build the request.
     * @return the parsed ad.
     * @throws AdRequestException occurring during the request phase.
     */
    @Override
    public Ad getNextAd(final BaseAdConfiguration adConfig, Context context, DeviceMonitors deviceMonitors) throws AdRequestException {
        DeviceInformationProvider deviceInformation = new DeviceInformationProvider(context, deviceMonitors.getNetworkMonitor());
        Boolean flashEnabled = DeviceCompatibilities.hasFeature(context, DeviceCompatibilities.Features.IS_ADOBE_FLASHPLAYER_READY);
        deviceInformation.getCarrier();

        try {
/*
Construct the URL.
 */
            AdRequestURLFactory urlFactory = new AdRequestURLFactory();
            String url = urlFactory.createAdURL(adConfig, deviceInformation, flashEnabled, deliveryId);
/*
Make the HTTP GET request.
 */
            Map<String, String> headers = getHeaders(adConfig);
            if (headers != null) {
                LOGGER.d("Request headers: " + headers.toString());
            } else {
                LOGGER.d("Request headers: no headers.");
            }
            HttpResponse httpResponse = httpRequester.performGet(context, url, headers);


/*
Parse the response.
 */
            AdResponseParser adResponseParser = new AdResponseParser();
            // UTF-8 is used only when the response entity declares no charset of its own.
            String adContent = EntityUtils.toString(httpResponse.getEntity(), DEFAULT_ENCODING);
            LOGGER.v("[SERVER RESPONSE:] " + adContent);
            Ad ad = adResponseParser.parseAd(adContent);

            // Only the first header of that name is read; without it, the ad is left as the parser
            // built it.
            Header failedMediationSDKSHeader = httpResponse.getFirstHeader(FAILED_MEDIATION_SDKS_HEADER);
            LOGGER.d("Failed mediation SDKS header: " + failedMediationSDKSHeader);
            if (failedMediationSDKSHeader != null) {
                ad.setFailedMediationProvidersCSV(failedMediationSDKSHeader.getValue());
            }

            LOGGER.d("Cache info: cacheSize=" + ad.getCacheSize() + ", cacheable=" + ad.isCacheable() + ", isOfflineEnabled=" + ad.isAllowOfflineDisplay());
            return ad;
        } catch (Exception e) {
            throw new AdRequestException("Request could not be completed.", e);
        }
    }

    private void enableMediation(Ad ad) {
        ad.setDeliveryID("" + System.currentTimeMillis());
        count++;
        int seed = 4;
        switch (seed) {
            case 0:
                ad.setAdType(AdType.MEDIATION);
                ad.setMediationPartnerId(MediationPartnerId.MILLENNIAL);
                break;
            case 1:
                ad.setAdType(AdType.MEDIATION);
                ad.setMediationPartnerId(MediationPartnerId.ADMOB);
                break;
            case 2:
                ad.setAdType(AdType.MEDIATION);
                ad.setMediationPartnerId(MediationPartnerId.GREYSTRIPE);
                break;
            case 3:
                ad.setAdType(AdType.MEDIATION);
                ad.setMediationPartnerId(MediationPartnerId.VDOPIA);
                break;
            case 4:
                ad.setAdType(AdType.MEDIATION);
                ad.setMediationPartnerId(MediationPartnerId.RUBICON);
                break;
        }
    }

    protected abstract Map<String, String> getHeaders(BaseAdConfiguration adConfiguration);
}
