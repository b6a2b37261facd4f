/*
 * Builds ad request URLs by dispatching on the runtime type of the configuration it receives.
 * Banner requests go to GarvevoURLBuilder or GenericURLBuilder, whose constructors check the
 * mandatory parameters; an invalid result throws AdRequestURLException before buildURL is called.
 * Video requests accept only GarvevoVideoConfiguration and are assembled by VastURLBuilder, with
 * any build failure wrapped in AdRequestURLException. Unsupported configuration types throw the
 * unchecked IllegalArgumentException instead of the declared exception.
 */
package com.garvevo.mobilesdk.adprovider.net;

import com.garvevo.mobilesdk.compatibility.DeviceInformationProvider;
import com.garvevo.mobilesdk.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.configuration.GenericAdConfiguration;
import com.garvevo.mobilesdk.vast.AdType;
import com.garvevo.mobilesdk.vast.GarvevoVideoConfiguration;
import com.garvevo.mobilesdk.vast.BaseVideoConfiguration;
import com.garvevo.mobilesdk.vast.request.AdSpotType;
import com.garvevo.mobilesdk.vast.request.VastURLBuilder;

/**
 * Factory class responsible for constructing the URLs for handling ad requests.
 *
 */
public class AdRequestURLFactory {

    /**
     * Creates a URL that can be used for handling banner ad requests.
     * <p/>
     * If there is an invalid mandatory parameter (like the domain or the network/subnetwork), an
     * {@link AdRequestURLException} will be thrown.
     * In other cases (like key-value parameters exceeding the maximum URL size), these will be simply ignored and logged.
     */
    public String createAdURL(BaseAdConfiguration adConfiguration, DeviceInformationProvider deviceInformationProvider,
                              Boolean flashEnabled, String deliveryId) throws AdRequestURLException {

        String requestURL;

        if (adConfiguration instanceof GarvevoAdConfiguration) {
            requestURL = createGarvevoURL((GarvevoAdConfiguration) adConfiguration, deviceInformationProvider, flashEnabled, deliveryId);
        } else if (adConfiguration instanceof GenericAdConfiguration) {
            requestURL = createGenericURL((GenericAdConfiguration) adConfiguration, deviceInformationProvider, flashEnabled, deliveryId);
        } else {
            // A null configuration fails both instanceof checks and then throws
            // NullPointerException at getClass.
            throw new IllegalArgumentException("Unsupported configuration type: " + adConfiguration.getClass().getSimpleName());
        }

        return requestURL;
    }

    public String createNonLinearVideoAdURL(BaseVideoConfiguration videoConfiguration, DeviceInformationProvider deviceInformationProvider)
            throws AdRequestURLException {

        // Only GARVEVO video configurations are supported. A null configuration also ends in
        // NullPointerException from getClass.
        if (!(videoConfiguration instanceof GarvevoVideoConfiguration)) {
            throw new IllegalArgumentException("Unsupported configuration type: " + videoConfiguration.getClass().getSimpleName());
        }

        GarvevoVideoConfiguration garvevoVideoConfiguration = (GarvevoVideoConfiguration) videoConfiguration;
        VastURLBuilder builder = new VastURLBuilder(garvevoVideoConfiguration, deviceInformationProvider);

        // Non-linear requests use the overlay spot type. Unlike the linear path, they pass no
        // dimension, length, bitrate or video type.
        builder.setAdSpotType(AdSpotType.overlay);
        builder.setDeviceId(deviceInformationProvider.getDeviceId());
        builder.setCarrier(deviceInformationProvider.getCarrier());
        builder.setAppName(garvevoVideoConfiguration.getAppName());
        builder.setAlias(garvevoVideoConfiguration.getAlias());

        try {
            // build may throw any exception; wrapping it keeps the checked AdRequestURLException
            // as the only failure callers declare.
            return builder.build();
        } catch (Exception e) {
            throw new AdRequestURLException(e);
        }
    }

    public String createLinearVideoAdURL(BaseVideoConfiguration videoConfiguration,
                                         DeviceInformationProvider deviceInformationProvider, AdType vastAdType)
            throws AdRequestURLException {

        if (!(videoConfiguration instanceof GarvevoVideoConfiguration)) {
            throw new IllegalArgumentException("Unsupported configuration type: " + videoConfiguration.getClass().getSimpleName());
        }

        GarvevoVideoConfiguration garvevoVideoConfiguration = (GarvevoVideoConfiguration) videoConfiguration;
        VastURLBuilder builder = new VastURLBuilder(garvevoVideoConfiguration, deviceInformationProvider);

        // A null vastAdType throws NullPointerException here. Any other AdType makes no
        // setAdSpotType call at all.
        switch (vastAdType) {
            case PRE_ROLL:
                builder.setAdSpotType(AdSpotType.pre_roll);
                break;
            case MID_ROLL:
                builder.setAdSpotType(AdSpotType.mid_roll);
                break;
            case POST_ROLL:
                builder.setAdSpotType(AdSpotType.post_roll);
                break;
            default:
                break;
        }
        // Zero means the value was not configured. The dimension is sent only when both width and
        // height are non-zero, so 640 by 0 sends no dimension.
        final int garvevoVideoWidth = garvevoVideoConfiguration.getVideoWidth();
        if (garvevoVideoWidth != 0) {
            final int garvevoVideoHeight = garvevoVideoConfiguration.getVideoHeight();
            if (garvevoVideoHeight != 0) {
                builder.setDimension(garvevoVideoWidth, garvevoVideoHeight);
            }
        }
        // Length and bitrate follow the same rule: a zero value is omitted from the request.
        final int garvevoVideoLength = garvevoVideoConfiguration.getVideoLength();
        if (garvevoVideoLength != 0) {
            builder.setLength(garvevoVideoLength);
        }
        final int garvevoVideoBitrate = garvevoVideoConfiguration.getVideoBitrate();
        if (garvevoVideoBitrate != 0) {
            builder.setBitrate(garvevoVideoBitrate);
        }
        if (videoConfiguration.getVideoType() != null) {
            builder.setVideoType(videoConfiguration.getVideoType());
        }
        builder.setDeviceId(deviceInformationProvider.getDeviceId());
        builder.setCarrier(deviceInformationProvider.getCarrier());
        builder.setAppName(garvevoVideoConfiguration.getAppName());
        builder.setAlias(garvevoVideoConfiguration.getAlias());

        try {
            return builder.build();
        } catch (Exception e) {
            throw new AdRequestURLException(e);
        }
    }

    private String createGarvevoURL(GarvevoAdConfiguration adConfiguration, DeviceInformationProvider deviceInformationProvider,
                                   Boolean flashEnabled, String deliveryId) throws AdRequestURLException {
        GarvevoURLBuilder garvevoURLBuilder = new GarvevoURLBuilder(adConfiguration, deviceInformationProvider, flashEnabled, deliveryId);
        // The builder runs its checks in its constructor, so validity must be tested before
        // buildURL is called.
        if (!garvevoURLBuilder.isValidURL()) {
            throw new AdRequestURLException("Invalid URL.");
        }

        return garvevoURLBuilder.buildURL();
    }

    private String createGenericURL(GenericAdConfiguration adConfiguration, DeviceInformationProvider deviceInformationProvider,
                                    Boolean flashEnabled, String deliveryId) throws AdRequestURLException {
        GenericURLBuilder genericURLBuilder = new GenericURLBuilder(adConfiguration, deviceInformationProvider, flashEnabled, deliveryId);
        if (!genericURLBuilder.isValidURL()) {
            throw new AdRequestURLException("Invalid URL.");
        }

        return genericURLBuilder.buildURL();
    }

}
