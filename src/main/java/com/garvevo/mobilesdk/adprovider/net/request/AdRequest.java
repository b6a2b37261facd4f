package com.garvevo.mobilesdk.adprovider.net.request;

import android.content.Context;

import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;

/**
 * A source of ads from the mobile ad server.
 */
public interface AdRequest {
    /**
     * Requests the next ad from the mobile ad server.
     * @param adConfig the configuration used to build the request.
     * @return the ad to display.
     * @throws AdRequestException occurring during the request phase.
     */
    Ad getNextAd(BaseAdConfiguration adConfig, Context context, DeviceMonitors deviceMonitors) throws AdRequestException;
}
